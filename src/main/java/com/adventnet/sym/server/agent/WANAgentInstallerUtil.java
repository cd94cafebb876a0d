/*
 * Turns a set of device ids into WAN agent service requests, one per branch office, and tracks
 * each request with a scheduled task. distributeAgentToDSRO groups the devices by branch and calls
 * requestWANInstallService. That method merges the devices' domain and credential rows, writes a
 * per-machine JSON request file, sends it to the branch's distribution server when that server is
 * live, and schedules a one-time tracker task. The tracker task id is linked to the resources in
 * SoMTaskToResourceRel, and the service constant is stored as a SoM parameter under WAN_SERVICE_ID
 * plus the task id. rescheduleWANServiceTrackerTask reads both back to re-enable trackers once the
 * branch's server status becomes 22, and addOrUpdateInstallationStatus feeds the per-resource
 * results to InstallServiceProvider.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.admin.WANServiceRequestUtil;
import com.adventnet.sym.server.distributionserver.DSUtil;
import com.adventnet.sym.server.distributionserver.request.DSRequestHandler;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.task.DeviceMgmtTaskUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Handles the WAN Agent installation / uninstallation requests
 */
public class WANAgentInstallerUtil {
    /**
     * Shared by every method here; all messages go to the DSServiceProcessorLog logger.
     */
    private Logger logger = Logger.getLogger("DSServiceProcessorLog");
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static WANAgentInstallerUtil wanInstaller = null;
    /**
     * Key prefix for the SoM parameter that holds a tracker task's service constant, e.g. task id
     * 1234 gives the key "WanServiceId1234"; written in initiateTrackingForRequest and read in
     * rescheduleWANServiceTrackerTask.
     */
    public static final String WAN_SERVICE_ID = "WanServiceId";

    /**
     * Private so that instances come only from getInstance.
     */
    private WANAgentInstallerUtil() {
    }

    /**
     * Synchronized so that two threads making the first call cannot each build an instance.
     */
    public static synchronized WANAgentInstallerUtil getInstance() {
        if (wanInstaller == null) {
            wanInstaller = new WANAgentInstallerUtil();
        }
        return wanInstaller;
    }

    /**
     * Requests the WAN Agent operation for the given devices through their branch offices
     *
     * @param deviceArray Resource Ids array
     * @param operType    Agent Operation Type
     * @return List of Resources not distributed, if any
     */
    public ArrayList distributeAgentToDSRO(ArrayList deviceArray, int operType) {
        // The caller's list is changed in place and returned: the ids of each processed branch are
        // removed, so what remains are ids under no branch. If an exception is thrown part way,
        // the loop stops and the ids of branches not yet reached stay in the list.
        try {
            // Get the Resources BranchOfficeDetails in Distribution Server & respective
            // members
            DataObject dsMemberDO = null;
            // MSP and SAS setups read branch membership through getROMemberDO, others through
            // getDSROMemberDO; both results are read below as BranchOfficeDetails and
            // BranchMemberResourceRel rows.
            if (CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS()) {
                dsMemberDO = WANHandler.getInstance().getROMemberDO((Long[]) deviceArray.toArray(new Long[deviceArray.size()]));
            } else {
                dsMemberDO = WANHandler.getInstance().getDSROMemberDO((Long[]) deviceArray.toArray(new Long[deviceArray.size()]));
            }
            if (dsMemberDO != null && !dsMemberDO.isEmpty()) {
                // The set removes repeated branch ids so that each branch is requested only once.
                Set<Long> branchIdSet = new HashSet<>(DBUtil.getColumnValuesAsList(dsMemberDO.getRows("BranchOfficeDetails"), "BRANCH_OFFICE_ID"));
                for (Long branchId : branchIdSet) {
                    // A row holding only the branch id acts as a lookup key, both for reading that
                    // branch's columns and for cutting the merged DO down to the rows of this one
                    // branch.
                    Row branchRow = new Row("BranchOfficeDetails");
                    branchRow.set("BRANCH_OFFICE_ID", branchId);
                    Long customerID = (Long) dsMemberDO.getValue("BranchOfficeDetails", "CUSTOMER_ID", branchRow);
                    DataObject branchMemberDO = dsMemberDO.getDataObject(dsMemberDO.getTableNames(), branchRow);
                    Object[] resIds = DBUtil.getColumnValues(branchMemberDO.getRows("BranchMemberResourceRel"), "RESOURCE_ID");
                    // Resource Ids under specific branch id
                    List resIdList = Arrays.asList(resIds);
                    logger.log(Level.FINE, "Branch id " + branchId + " resources are: " + resIdList);
                    // For MSP / SAS, the service is requested only if the branch has a master agent;
                    // otherwise the remarks are updated on the computers
                    if (CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS()) {
                        // The Boolean is unboxed by the if, so a null HAS_MASTERAGENT throws,
                        // which the outer catch logs and the loop stops.
                        Boolean hasMasterAgent = (Boolean) dsMemberDO.getValue("BranchOfficeDetails", "HAS_MASTERAGENT", branchRow);
                        if (hasMasterAgent) {
                            requestWANInstallService(branchId, customerID, resIds, operType);
                        } else {
                            String remarks = "dc.admin.som.cannot_push_direct_computers";
                            // The remark key, the code 600020 and INSTALL_FAILED are passed
                            // through as given; no service request is made for these machines.
                            new AgentUtil().addOrUpdateRemarksForManagedComputer(resIdList, remarks, 600020, SoMUtil.INSTALL_FAILED, null);
                        }
                    } else {
                        // Otherwise the WAN Install Service is requested directly
                        requestWANInstallService(branchId, customerID, resIds, operType);
                    }
                    // Removal happens whether a request was sent or only remarks were written, so
                    // neither kind of id is returned to the caller.
                    deviceArray.removeAll(resIdList);
                }
            } else {
                logger.log(Level.INFO, "given resource ids don't fall under any of the DS.");
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in distributing agent to DS RO.", ex);
        }
        return deviceArray;
    }

    /**
     * Informs the WAN Agent Installation through Install Service
     *
     * @param branchId
     * @param customerID
     * @param resIds
     * @param operType
     * @throws Exception
     */
    public void requestWANInstallService(Long branchId, Long customerID, Object[] resIds, int operType) throws Exception {
        // Counted before the null checks, so requests that return early still raise the counter.
        METrackParamManager.incrementMETrackParams("WANPushInitiated");
        // Without both ids, neither the request file path nor the customer-scoped domain query can
        // be built.
        if (branchId == null || customerID == null) {
            logger.log(Level.SEVERE, "branch id / customer id is not obtained..");
            return;
        }
        // Get the Merged DO of containing resource info, domain info, managed domain,
        // ManagedDomainCredentialRel and credential
        DataObject resourceDO = getCredentialResourceDO(branchId, resIds, customerID);
        // The cast to int unboxes the DS_STATUS value, so a branch with no DisServerDetails row
        // throws here and the exception reaches the caller.
        int dsInstallStatus = (int) DBUtil.getValueFromDB("DisServerDetails", "BRANCH_OFFICE_ID", branchId, "DS_STATUS");
        if (dsInstallStatus == 22) { // Add or update installation status only if DS is installed
            // operType 12 maps to 3002 and gives state 28; operType 11, 17 or any other value
            // gives 27.
            int instStatus = (getServiceConstant(operType) == 3002) ? 28 : 27;
            SoMUtil.getInstance().updateInstallationState(resIds, instStatus);
        } else {
            logger.log(Level.INFO, "DS is not installed, hence not updating installation state for machines " + Arrays.asList(resIds));
        }
        // Failures inside the private overload are logged there and not thrown back to this
        // caller.
        requestWANInstallService(branchId, customerID, operType, resourceDO);
    }

    /**
     * Each call uses a fresh request id, writes one request file, tries to deliver it and always
     * goes on to schedule tracking, even when delivery was skipped or failed.
     */
    private void requestWANInstallService(Long branchId, Long customerId, int operType, DataObject resourceDO) {
        try {
            logger.log(Level.INFO, "service-requests.json generating for branch id " + branchId + " service type " + getServiceConstant(operType));
            // The millisecond time serves as the request id; it also names the request file, the
            // schedule and the tracker task.
            Long reqId = System.currentTimeMillis();
            String serviceReqFilePath = WANServiceRequestUtil.getServiceRequestFilePath(reqId, branchId, customerId);
            JSONObject serviceReqJSON = WANServiceRequestUtil.constructBasicRequestJSON(getServiceConstant(operType), branchId, reqId);
            logger.log(Level.INFO, "Request id " + reqId + " File path to generate service request is " + serviceReqFilePath);
            // Generate task json file
            List<Long> resIds = generateWanServiceRequestJSON(resourceDO, branchId, customerId, serviceReqJSON, serviceReqFilePath);
            // Send the file to Distribution Server - Over DS Connection
            Long resId = DSUtil.getDistServerResourceID(branchId);
            // When the server is not live, or sending throws, only a log entry is made; the
            // request file stays at its path and tracking still goes ahead.
            if (DSRequestHandler.getInstance().isDisServerLive(resId)) {
                try {
                    Properties reqProps = new Properties();
                    reqProps.put("SERVICE_REQUEST_ID", reqId);
                    reqProps.put("REQUEST_FILE_PATH", serviceReqFilePath);
                    // The value 51 and the request type are passed as given; the properties carry
                    // the request id and the file path.
                    DSRequestHandler.getInstance().sendRequest(resId, 51, DSRequestHandler.RequestType.SEND_REQUEST_JSON, reqProps);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception in sending the Request to DS for WAN Install Service " + branchId, ex);
                    logger.log(Level.WARNING, "Expecting the DS to Proceed with Replication..");
                }
            } else {
                logger.log(Level.WARNING, "Branch resource not installed with agent / alive..");
            }

            Long policyId = (Long) DBUtil.getValueFromDB("PolicyToBranchOfficeRel", "BRANCH_OFFICE_ID", branchId, "POLICY_ID");
            int timeDelayInMins = (int) DBUtil.getValueFromDB("ReplicationPolicyDetails", "POLICY_ID", policyId, "POLLING_INTERVAL");
            logger.log(Level.INFO, "Replication interval for branch id " + branchId + " is " + timeDelayInMins);
            // Delay is the polling interval plus five minutes per resource, e.g. an interval of 30
            // with 4 resources gives 30 + 20 = 50 minutes.
            timeDelayInMins += (resIds.size() * 5);
            // Initiate the tracking of the request to find whether all the machines in this
            // branch are installed in this task
            Integer dsInstallStatus = (Integer) DBUtil.getValueFromDB("DisServerDetails", "BRANCH_OFFICE_ID", branchId, "DS_STATUS");
            // The last argument is true when the status is null or not 22, which makes the tracker
            // schedule start disabled.
            initiateTrackingForRequest(reqId, customerId, getServiceConstant(operType), resIds, timeDelayInMins, (dsInstallStatus == null || dsInstallStatus.intValue() != 22));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in requestWANInstallService for branchId." + branchId + " of resource DO " + resourceDO, ex);
        }
    }

    /**
     * Maps an agent operation to a service constant: 11 gives 3001, 12 gives 3002, 17 gives 3003,
     * and anything else gives 0.
     */
    private int getServiceConstant(int operType) {
        int serviceConst = 0;
        switch (operType) {
            case 11:
                serviceConst = 3001;
                break;
            case 12:
                serviceConst = 3002;
                break;
            case 17:
                serviceConst = 3003;
                break;
            default:
                break;
        }
        return serviceConst;
    }

    /**
     * Not the exact reverse of getServiceConstant: 3001 and 3003 both give 11, so operation 17
     * comes back as 11, and any other value gives 0.
     */
    public int getAgentOperationConstant(int serviceConst) {
        int operType = 0;
        switch (serviceConst) {
            case 3001:
            case 3003:
                operType = 11;
                break;
            case 3002:
                operType = 12;
                break;
            default:
                break;
        }
        return operType;
    }

    /**
     * Updates Agent Installation Status in Customer SoM
     *
     * @param cmpltdResIDs
     * @param serviceResults
     * @param serviceId
     */
    void addOrUpdateInstallationStatus(List<Object> cmpltdResIDs, Map serviceResults, int serviceId) {
        // The parameter is replaced by the ids that SoMUtil returns for these ManagedComputer ids;
        // if that lookup throws, the original list is used as it is.
        try {
            // Keep only the resource ids found in SoM
            cmpltdResIDs = SoMUtil.getInstance().getSoMResourceIDs(new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), cmpltdResIDs.toArray(new Object[cmpltdResIDs.size()]), QueryConstants.IN));
            logger.log(Level.INFO, "Completed Resource ids, found in SoM were " + cmpltdResIDs);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getting the managed computers.", ex);
        }
        for (Object resID : cmpltdResIDs) {
            // The provider is built before the result check, so it is created even for ids that
            // are skipped.
            InstallServiceProvider installService = new InstallServiceProvider(Long.valueOf(resID.toString()));
            Hashtable installResult = new Hashtable();
            // Results are keyed by the resource id as a string; an id with no entry is skipped
            // without any status update.
            Map resServiceResult = (Map) serviceResults.get(resID.toString());
            logger.log(Level.INFO, "For resource ID {0} , WAN Agent Resource Service Result {1} ", new Object[]{resID, resServiceResult});
            if (resServiceResult == null) {
                continue;
            }
            // The "installResult" entry holds the SERVICE_FAILED flag, so true means failure; a
            // missing flag becomes the string "null" and parses as false, which counts as success.
            installResult.put("installResult", Boolean.parseBoolean(String.valueOf(resServiceResult.get("SERVICE_FAILED"))));
            // ERROR_CODE must be a number; a missing or non-numeric code throws
            // NumberFormatException, which is not caught here and stops the remaining resources.
            int agentInstallCode = Integer.parseInt(String.valueOf(resServiceResult.get("ERROR_CODE")));
            installResult.put("agentInstallCode", agentInstallCode);
            Object remarks = resServiceResult.get("REMARKS");
            if (remarks == null) {
                // When the service sent no remarks, they are derived from the error code, and a
                // placeholder i18n key is used if none is found.
                remarks = AgentUtil.getAgentInstallRemarks(agentInstallCode);
            }
            installResult.put("statusRemarks", remarks == null ? "[i18n]dc.som.db.remarks.not_available[/i18n]" : remarks);

            //Increment METrack Agent Install / Failures
            boolean serviceFailed = (boolean) installResult.get("installResult");
            String meTrackConst = serviceFailed ? "WANPushFailed" : "WANPushInstall";
            // For service 3003 a success is counted as WANPushRetry instead of WANPushInstall, a
            // failure stays WANPushFailed, and INSTALL_SOURCE is set to Retry in both cases.
            if (serviceId == 3003) {
                meTrackConst = serviceFailed ? meTrackConst : "WANPushRetry";
                installResult.put("INSTALL_SOURCE", "Retry");
            }
            METrackParamManager.incrementMETrackParams(meTrackConst);
            installResult.put("INSTALL_TYPE", "WAN");
            // The second argument is false only for service 3002 and true for every other service
            // id.
            installService.processInstallationResult(installResult, serviceId != 3002);
        }
    }

    /**
     * Generates the JSON file about the proposed Task
     *
     * @param wanRequestDO
     * @param branchId
     * @param customerId
     * @param serviceReqJSON
     * @param installSerJSONPath
     * @return list of Resources handled
     */
    private List<Long> generateWanServiceRequestJSON(DataObject wanRequestDO, Long branchId, Long customerId, JSONObject serviceReqJSON, String installSerJSONPath) {
        // On an exception, the list still holds the resources added before the failure, and the
        // request file is not written.
        List<Long> resIdList = new ArrayList<>();
        try {
            // One JSON entry is built for each Resource row of the DO merged in
            // getCredentialResourceDO.
            Iterator wanReqItr = wanRequestDO.getRows("Resource");
            JSONObject resourcesJSON = new JSONObject();
            while (wanReqItr.hasNext()) {
                Row resRow = (Row) wanReqItr.next();
                JSONObject rowJSON = new JSONObject();
                rowJSON.put("name", resRow.get("NAME"));
                rowJSON.put("domain_netbios_name", resRow.get("DOMAIN_NETBIOS_NAME"));
                // The domain is found with the same name comparison, including the false flag,
                // that the join in getDomainResourceDO used to pair Resource with ResourceDomain.
                Long domainID = (Long) wanRequestDO.getValue("ResourceDomain", "RESOURCE_ID", new Criteria(Column.getColumn("ResourceDomain", "NAME"), resRow.get("DOMAIN_NETBIOS_NAME"), QueryConstants.EQUAL, false));
                Row domainRow = wanRequestDO.getRow("ManagedDomain", new Criteria(Column.getColumn("ManagedDomain", "RESOURCE_ID"), domainID, QueryConstants.EQUAL));
                String dnsName = (String) domainRow.get("DNS_SUFFIX");
                boolean isADDomain = (boolean) domainRow.get("IS_AD_DOMAIN");
                if (isADDomain) {
                    // AD domains whose DNS suffix is null, empty or "--" fall back to
                    // AD_DOMAIN_NAME; non-AD domains keep the suffix as stored.
                    if (dnsName == null || dnsName.equals("") || dnsName.equals("--")) {
                        dnsName = (String) domainRow.get("AD_DOMAIN_NAME");
                    }
                }
                rowJSON.put("is_ad_domain", String.valueOf(isADDomain));
                rowJSON.put("dns_name", dnsName);
                // Collects every credential linked to this domain, so that the branch mapping
                // below considers only the domain's own credentials.
                Iterator mCredentialItr = wanRequestDO.getRows("ManagedDomainCredentialRel", new Criteria(Column.getColumn("ManagedDomainCredentialRel", "DOMAINRESOURCE_ID"), domainID, QueryConstants.EQUAL));
                List<Long> credIdList = new LinkedList<>();
                while (mCredentialItr.hasNext()) {
                    Row mCredRow = (Row) mCredentialItr.next();
                    credIdList.add((Long) mCredRow.get("CREDENTIAL_ID"));
                }
                // The credential is chosen in this order: one mapped to this branch among the
                // domain's credentials, then the domain's root credential (IS_ROOT 1), then an
                // empty string. For example, if the domain has credentials 5 and 9 and the branch
                // maps 9, "9" is written.
                Row branchCredRow = wanRequestDO.getRow("BranchOfficeCredentialMapping", new Criteria(Column.getColumn("BranchOfficeCredentialMapping", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL)
                        .and(Column.getColumn("BranchOfficeCredentialMapping", "CREDENTIAL_ID"), credIdList.toArray(new Long[credIdList.size()]), QueryConstants.IN));
                if (branchCredRow != null) {
                    logger.log(Level.INFO, "Branch office credentail mapped " + branchCredRow);
                    rowJSON.put("credential_id", String.valueOf(branchCredRow.get("CREDENTIAL_ID")));
                } else {
                    Row managedDomCred = wanRequestDO.getRow("ManagedDomainCredentialRel", new Criteria(Column.getColumn("ManagedDomainCredentialRel", "DOMAINRESOURCE_ID"), domainID, QueryConstants.EQUAL)
                            .and(new Criteria(Column.getColumn("ManagedDomainCredentialRel", "IS_ROOT"), 1, QueryConstants.EQUAL)));
                    if (managedDomCred == null) {
                        rowJSON.put("credential_id", "");
                    } else {
                        rowJSON.put("credential_id", String.valueOf(managedDomCred.get("CREDENTIAL_ID")));
                    }
                }
                logger.log(Level.INFO, "Resource Row JSON " + rowJSON);
                // create resource id and row json map
                resourcesJSON.put(String.valueOf(resRow.get("RESOURCE_ID")), rowJSON);
                // Add resource to list
                resIdList.add((Long) resRow.get("RESOURCE_ID"));
            }
            // put resources json
            serviceReqJSON.put("resources", resourcesJSON);

            // Write the service request JSON to the request file
            WANServiceRequestUtil.generateServiceRequest(installSerJSONPath, serviceReqJSON, customerId);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in writing the Service Req Task in JSON", ex);
            logger.severe("Data object " + wanRequestDO + " JSON Path " + installSerJSONPath);
        }
        return resIdList;
    }

    /**
     * Creates one tracker schedule per request, disables it when isDisable is set, then relinks
     * the resources to the new task id and stores the service constant for that task.
     */
    private void initiateTrackingForRequest(Long reqId, Long customerID, int serviceId, List<Long> resIds, int timeDelayInMins, boolean isDisable) {
        logger.log(Level.INFO, "Adding {0} WANServiceTrackerTask for request ID {1} with Time delay {2}", new Object[]{serviceId, reqId, timeDelayInMins});
        // Both names end in the request id, which gives each request its own schedule.
        String scheduleName = "WANServiceScheduler" + reqId;
        String taskName = "wan_service_track" + reqId;
        HashMap schedulerProps = getWANServiceSchedulerProps(scheduleName, taskName, customerID, timeDelayInMins);
        Long taskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
        logger.log(Level.FINE, "Scheduler created successfully for " + reqId + " with scheduler props " + schedulerProps);
        // Disable the scheduler if the DS is not yet installed: Will be reenabled once
        // the DS is installed
        if (isDisable) {
            logger.log(Level.INFO, "Disabling the scheduler created with scheduler props " + schedulerProps);
            Properties props = new Properties();
            props.putAll(schedulerProps);
            // The schedule is disabled by name; rescheduleWANServiceTrackerTask enables it again
            // once the server status is 22.
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE.booleanValue(), scheduleName);
        }
        logger.log(Level.INFO, "Task ID Obtained from scheduler is " + taskId);
        try {
            //Add resources in SoMTaskToResourceRel
            DataObject somTaskToResDO = SyMUtil.getPersistence().constructDataObject();
            // Existing links for these resources are deleted first, so each resource points only
            // to its latest tracker task and drops out of any earlier one.
            DataAccess.delete("SoMTaskToResourceRel", new Criteria(Column.getColumn("SoMTaskToResourceRel", "RESOURCE_ID"), resIds.toArray(new Long[resIds.size()]), QueryConstants.IN));
            for (Long resId : resIds) {
                Row somTaskRow = new Row("SoMTaskToResourceRel");
                somTaskRow.set("TASK_ID", taskId);
                somTaskRow.set("RESOURCE_ID", resId);
                somTaskToResDO.addRow(somTaskRow);
            }
            // If the delete or the add throws, the error is logged and the schedule created above
            // stays in place.
            SyMUtil.getPersistence().add(somTaskToResDO);
            logger.log(Level.INFO, "Service " + serviceId + " requested for resources " + resIds);
            // rescheduleWANServiceTrackerTask later reads this value to pick state 28 or 27 for
            // the task's resources.
            SoMUtil.updateSoMParameter(WAN_SERVICE_ID + taskId, String.valueOf(serviceId));
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception in updating the SoM Task to Resource rel", ex);
        }
    }

    /**
     * Builds properties for a single run of DSServiceTrackerTask at the current time plus the
     * delay; the operation type 6003 and the workflow values are passed as given.
     */
    private HashMap getWANServiceSchedulerProps(String scheduleName, String taskName, Long customerID, int timeDelayInMins) {
        String operationTypeStr = String.valueOf(6003);
        String workflowName = "WANServiceTracker";
        String workEngineId = "DesktopCentral";
        // Date and time come back as zero-padded strings under the keys DATE and TIME.
        Hashtable dateAndTimeHash = getDateAndTime(timeDelayInMins);

        String time = (String) dateAndTimeHash.get("TIME");
        String date = (String) dateAndTimeHash.get("DATE");
        HashMap schedulerProps = new HashMap();
        schedulerProps.put("workEngineId", workEngineId);
        schedulerProps.put("operationType", operationTypeStr);
        schedulerProps.put("workflowName", workflowName);
        schedulerProps.put("schedulerName", scheduleName);
        schedulerProps.put("taskName", taskName);
        schedulerProps.put("className", "com.adventnet.sym.server.agent.task.DSServiceTrackerTask");
        schedulerProps.put("description", "WAN Service Tracker Task");
        schedulerProps.put("customerID", customerID);
        // "Once" makes the schedule run a single time, at the date and time below.
        schedulerProps.put("schType", "Once");
        schedulerProps.put("time", time);
        schedulerProps.put("date", date);
        return schedulerProps;
    }

    /**
     * Calendar carries minute overflow into hours and days, e.g. 23:50:07 plus 25 minutes gives
     * "00:15:07" on the following day.
     */
    private Hashtable getDateAndTime(int interval) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, interval);

        String hh = getNumber(c.get(Calendar.HOUR_OF_DAY));
        String mm = getNumber(c.get(Calendar.MINUTE));
        String ss = getNumber(c.get(Calendar.SECOND));
        String time = hh + ":" + mm + ":" + ss;
        logger.log(Level.FINE, "Time for wan service tracker task " + time);

        String dd = getNumber(c.get(Calendar.DATE));
        // Calendar months start at 0, hence the +1; the date is month/day/year, with month and day
        // padded and the year left as is.
        String mn = getNumber(c.get(Calendar.MONTH) + 1);
        int yyyy = c.get(Calendar.YEAR);
        String date = mn + "/" + dd + "/" + yyyy;
        logger.log(Level.FINE, "Date for wan service tracker task " + date);

        Hashtable dateHash = new Hashtable();
        dateHash.put("TIME", time);
        dateHash.put("DATE", date);
        return dateHash;
    }

    /**
     * Pads to two digits: 7 gives "07" and 12 gives "12"; the starting "00" is replaced on both
     * paths.
     */
    private String getNumber(int num) {
        String number = "00";
        if (num < 10) {
            number = "0" + num;
        } else {
            number = String.valueOf(num);
        }
        return number;
    }

    /**
     * To append the credentials to the Resource DataObject
     *
     * @param branchId
     * @param resIds
     * @param customerID
     * @return
     * @throws DataAccessException
     * @throws Exception
     */
    private DataObject getCredentialResourceDO(Long branchId, Object[] resIds, Long customerID) throws DataAccessException, Exception {
        // Two queries are combined: resources with their domains, then the credentials of those
        // domains, into the one DO that generateWanServiceRequestJSON reads.
        DataObject resourceDO = getDomainResourceDO(resIds, customerID);
        // Domain ids are taken from the RESOURCE_ID column of the ResourceDomain rows.
        Object[] domainIds = DBUtil.getColumnValues(resourceDO.getRows("ResourceDomain"), "RESOURCE_ID");
        DataObject credDO = getBranchDomainCredDO(domainIds);
        //Merge Credential do with resources
        resourceDO.merge(credDO);
        logger.log(Level.FINE, "Credential Resource DO obtained for branch id " + branchId + " is: " + resourceDO);
        return resourceDO;
    }

    /**
     * To append domains to the Resource DO
     *
     * @param resIds
     * @param customerID
     * @return
     * @throws DataAccessException
     */
    private DataObject getDomainResourceDO(Object[] resIds, Long customerID) throws DataAccessException {
        // Get domain info of the devices
        SelectQuery domainResQuery = new SelectQueryImpl(Table.getTable("Resource"));
        List<Column> selectCols = new LinkedList<>();
        selectCols.add(Column.getColumn("Resource", "RESOURCE_ID"));
        selectCols.add(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
        selectCols.add(Column.getColumn("Resource", "NAME"));
        selectCols.add(Column.getColumn("ResourceDomain", "*"));
        selectCols.add(Column.getColumn("ManagedDomain", "*"));
        domainResQuery.addSelectColumns(selectCols);
        // Resources are paired with domains by their NetBIOS domain name against the domain name,
        // not by an id column.
        Criteria joinCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), Column.getColumn("ResourceDomain", "NAME"), QueryConstants.EQUAL, false);
        // The inner joins keep only managed computers that have both a matching domain and a
        // ManagedDomain row; any others are left out of the request.
        domainResQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        domainResQuery.addJoin(new Join("Resource", "Resource", "Resource", "ResourceDomain", joinCriteria, Join.INNER_JOIN));
        domainResQuery.addJoin(new Join("Resource", "ManagedDomain", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, "ResourceDomain", "ManagedDomain", Join.INNER_JOIN));
        Criteria resIdsCri = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resIds, QueryConstants.IN);
        // Only domains belonging to the given customer are matched.
        domainResQuery.setCriteria(resIdsCri.and(new Criteria(Column.getColumn("ResourceDomain", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)));
        DataObject domainResDO = SyMUtil.getPersistence().get(domainResQuery);
        return domainResDO;
    }

    /**
     * To obtain the domain specific credentials
     *
     * @param domainIds
     * @return
     * @throws DataAccessException
     */
    public DataObject getBranchDomainCredDO(Object[] domainIds) throws DataAccessException {
        // Get branch locked domain credentials for the domain obtained
        SelectQuery branchCredQuery = new SelectQueryImpl(Table.getTable("Credential"));
        branchCredQuery.addSelectColumn(new Column(null, "*"));
        // The left join keeps credentials mapped to no branch, so the root-credential fallback can
        // still find them; mappings for every branch are fetched, and filtering by branch happens
        // in generateWanServiceRequestJSON.
        branchCredQuery.addJoin(new Join("Credential", "BranchOfficeCredentialMapping", new String[]{"CREDENTIAL_ID"}, new String[]{"CREDENTIAL_ID"}, Join.LEFT_JOIN));
        // The inner join limits the result to credentials linked to the given domains.
        branchCredQuery.addJoin(new Join("Credential", "ManagedDomainCredentialRel", new String[]{"CREDENTIAL_ID"}, new String[]{"CREDENTIAL_ID"}, Join.INNER_JOIN));
        branchCredQuery.setCriteria(new Criteria(Column.getColumn("ManagedDomainCredentialRel", "DOMAINRESOURCE_ID"), domainIds, QueryConstants.IN));
        DataObject credDO = SyMUtil.getPersistence().get(branchCredQuery);
        return credDO;
    }

    /**
     * Recreates and enables the tracker schedulers of the branch's pending tasks once its DS is installed
     */
    public void rescheduleWANServiceTrackerTask(Long branchId) {
        try {
            // The cast unboxes the status, so a missing value throws and is logged by the catch
            // below.
            int instStatus = (int) DBUtil.getValueFromDB("DisServerDetails", "BRANCH_OFFICE_ID", branchId, "DS_STATUS");
            // Nothing is rescheduled until the branch's server status is 22, the value
            // requestWANInstallService checks before updating installation state.
            if (instStatus != 22) {
                return;
            }
            SelectQuery query = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
            query.addSelectColumn(new Column(null, "*"));
            // The inner join keeps only branch members that currently have a tracker task link.
            query.addJoin(new Join("BranchMemberResourceRel", "SoMTaskToResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL));
            DataObject somTaskDO = SyMUtil.getPersistence().get(query);
            if (!somTaskDO.isEmpty()) {
                // Several resources share one task, so the set leaves one entry per task.
                Set<Long> taskIdSet = new HashSet<>(DBUtil.getColumnValuesAsList(somTaskDO.getRows("SoMTaskToResourceRel"), "TASK_ID"));
                logger.log(Level.INFO, "Task ids for which the wan service tracker task to reschedule is " + taskIdSet);
                for (Long taskId : taskIdSet) {
                    // Setting the installation status
                    Object[] resIds = DBUtil.getColumnValues(somTaskDO.getRows("SoMTaskToResourceRel", new Criteria(Column.getColumn("SoMTaskToResourceRel", "TASK_ID"), taskId, QueryConstants.EQUAL)), "RESOURCE_ID");
                    // 27 is used only when no parameter is stored; it is not 3002, so those
                    // resources get state 27. A non-numeric parameter throws and the catch ends
                    // the loop.
                    int serviceId = 27;
                    //Retrieve service id from SoM Parameters table
                    String serviceParam = SoMUtil.getSoMParameter(WANAgentInstallerUtil.WAN_SERVICE_ID + taskId);
                    serviceId = serviceParam == null ? serviceId : Integer.parseInt(serviceParam);
                    //Set the installation status on resourceIds
                    Integer installStatus = (serviceId == 3002) ? 28 : 27;
                    SoMUtil.getInstance().updateInstallationState(resIds, installStatus);
                    // Reschedule the scheduler
                    String scheduleName = ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask(taskId);

                    if (scheduleName != null) {
                        String taskName = DeviceMgmtTaskUtil.getInstance().getTaskNamefromTaskID(taskId);
                        Long customerId = (Long) DBUtil.getValueFromDB("BranchOfficeDetails", "BRANCH_OFFICE_ID", branchId, "CUSTOMER_ID");
                        Long policyId = (Long) DBUtil.getValueFromDB("PolicyToBranchOfficeRel", "BRANCH_OFFICE_ID", branchId, "POLICY_ID");
                        // The delay is worked out as it was at first scheduling, but counted from
                        // now and only over this branch's resources of the task.
                        int timeDelayInMins = (int) DBUtil.getValueFromDB("ReplicationPolicyDetails", "POLICY_ID", policyId, "POLLING_INTERVAL");
                        timeDelayInMins += (resIds.length * 5);
                        HashMap schedulerProps = getWANServiceSchedulerProps(scheduleName, taskName, customerId, timeDelayInMins);
                        // Called with the task's existing schedule and task names and a new run
                        // time; the schedule is then enabled by name.
                        ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
                        Properties props = new Properties();
                        props.put("schedulerName", scheduleName);
                        logger.log(Level.INFO, "Enabling the scheduler with props " + props);
                        ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE.booleanValue(), scheduleName);
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in reschedule wan service tracker task ", e);
        }
    }

}
