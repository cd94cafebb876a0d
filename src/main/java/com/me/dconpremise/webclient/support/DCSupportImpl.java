/*
 * Backs the support-page API: it reports the server OS, exports event logs, asks chosen agents and
 * distribution servers to upload their logs, and reports which uploads failed. uploadAgentLogs
 * reads request parameters and form fields, sends a request to each chosen computer or branch,
 * then blocks while it polls counters on the SupportFileCreation singleton. It stops when the
 * uploaded count equals the initiated count or when the wait time runs out. getSupportParam and
 * getSupportUploadState later read the same singleton lists to build JSON or display strings. This
 * class never raises the uploaded counts; the wait loops only watch them.
 */
package com.me.dconpremise.webclient.support;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.admin.WANServiceRequestUtil;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.distributionserver.DSUtil;
import com.adventnet.sym.server.distributionserver.request.DSRequestHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.adventnet.sym.winutil.LogSystemDetails;
import com.me.dconpremise.server.nsserver.NSLiveResourceUtil;
import com.me.devicemanagement.framework.server.api.SupportAPI;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.onpremise.webclient.support.SupportFileCreation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.json.JSONObject;

public class DCSupportImpl implements SupportAPI
{

    private Logger out = Logger.getLogger("UserManagementLogger");

    @Override
    public String getServerOS() throws Exception {
        // Passes the call straight to SyMUtil, which produces the answer.
        return SyMUtil.getServerOS();
    }

    @Override
    public void logComputerEvents(String serverName, String logName, String destinationPath) throws Exception {
       // The export itself runs in WinAccessProvider; arguments are forwarded unchanged.
       WinAccessProvider.getInstance().logComputerEvents(serverName,logName,destinationPath);
    }

    @Override
    public Properties uploadAgentLogs(ActionMapping mapping, ActionForm form, HttpServletRequest request) throws Exception {
        // Both keys start as false, so callers always find them even when neither upload parameter
        // is "true".
        Properties wanProps = new Properties();
        wanProps.put("hasAgentLogs", Boolean.FALSE);
        wanProps.put("hasDSLogs", Boolean.FALSE);
        
        //Agent Log upload
        String isAgentUploadStr = request.getParameter("agentLogUpload");
        // A missing parameter, or any value other than "true" in any letter case, skips the agent
        // part entirely.
        if (isAgentUploadStr != null && isAgentUploadStr.equalsIgnoreCase("true")) {
            out.log(Level.INFO, "---Inside upload Agent Logs----");
            SupportFileCreation supportObj = SupportFileCreation.getInstance();
            // The singleton's counter and pending list are reset before requests go out, so counts
            // left from an earlier run cannot satisfy the wait check below.
            supportObj.setWanAgentLogUplodedCount(0);
            supportObj.setArrAgentLogUploadCompList(null);
            DynaActionForm dynaform = (DynaActionForm)form;
            // Expected as one domain and a list of names, e.g. "CORP\pc1, pc2"; a null value would
            // fail at the trim below.
            String compName = (String) dynaform.get("clientComputer");
            Long customerId = (Long) dynaform.get("customerId");
            boolean hasWanAgentsLogs = false;
            boolean isAgentsLogsAvailable = false;
            // These lists come from the singleton and are appended to directly during the loop, so
            // getSupportParam later sees the entries.
            List notUploadedDeviceLogs = supportObj.getNotUploadedDeviceLogs(); 
            List allDeviceLogs = supportObj.getAllDeviceLogs(); 
            // The value is trimmed first, so a string of only spaces counts as no selection.
            int len = compName.trim().length();
            if (len != 0) {
                isAgentsLogsAvailable = true;
                out.log(Level.INFO, "Client machines choosen : " + compName);
                int i = 0;

                // Splits on the backslash into val; a value with two backslashes yields three
                // tokens and overflows the two-slot array.
                StringTokenizer strTemp = new StringTokenizer(compName, "\\");
                String[] val = new String[2];
                int k = 0;
                while (strTemp.hasMoreTokens()) {
                    val[k] = strTemp.nextToken();
                    k++;
                }
                // For "CORP\pc1, pc2" val[0] is "CORP" and this is "pc1, pc2". With no backslash
                // val[1] stays null and the tokenizer on the next line fails.
                String computers = val[1];
                // Comma and space are each separate delimiters, so "pc1, pc2" gives exactly two
                // tokens with no blanks.
                StringTokenizer st = new StringTokenizer(computers, ", ");
                String[] result = new String[st.countTokens()];
                supportObj.setWanAgentLogInitiatedCount(0);
                // The live list is fetched once for the whole batch and looked up by resource ID
                // for each computer.
                HashMap agentLiveList = NSLiveResourceUtil.getInstance().getLiveListFromNS();
                while (st.hasMoreTokens()) {
                    result[i] = st.nextToken();
                    // Only the computer part is uppercased; the domain is kept as typed. The same
                    // uppercase name is used for the resource lookup.
                    String computerName = val[0] + "\\" + (result[i].toUpperCase());
                    supportObj.addComputerToTheList(computerName);
                    Long resourceID = SoMUtil.getInstance().getResourceIDForComputer(val[0], result[i].toUpperCase(), customerId);
                    AgentRequestHandler requestHandler = AgentRequestHandler.getInstance();
                    // In NIO mode liveness is checked and a request is sent. Otherwise the log is
                    // copied through LogSystemDetails, and a failed copy is counted nowhere.
                    if(requestHandler.isNIOEnabled()){
                        if (!agentLiveList.containsKey(resourceID)) {
                            out.log(Level.WARNING, resourceID + " is not alive..computer name is.. " + computerName.toLowerCase());
                            // An agent that is not live is recorded lowercase as failed and taken
                            // off the pending list, so the wait loop never waits for it.
                            notUploadedDeviceLogs.add(computerName.toLowerCase());
                            supportObj.removeComputerFromList(computerName);
                        } else {
                            try {
                                out.log(Level.INFO, "Agent log request initiated for resource id " + resourceID);
                                // Request code 5 is sent with no payload.
                                requestHandler.sendRequest(resourceID, 5, null);
                            } catch (SyMException e) {
                                out.log(Level.WARNING, "Error while contaction agent " + computerName, e);
                            }
                            allDeviceLogs.add(computerName.toLowerCase());
                            hasWanAgentsLogs = true;
                            supportObj.setWanAgentLogInitiatedCount(supportObj.getWanAgentLogInitiatedCount() + 1);
                            // The wait value is in minutes, because the loop runs it times 12
                            // sleeps of 5 s; 10 gives 120 checks, or ten minutes.
                            supportObj.setWan_Agent_Log_Upload_wait_Time(10);
                        }
                    } else {
                        // Returns true only when the copy was started; only then is the computer
                        // counted.
                        boolean isWANAgenLog = LogSystemDetails.getInstance().copyAgentLog(computerName,customerId);
                        if(isWANAgenLog){
                            hasWanAgentsLogs = isWANAgenLog;
                            supportObj.setWanAgentLogInitiatedCount(supportObj.getWanAgentLogInitiatedCount() + 1);
                            allDeviceLogs.add(computerName.toLowerCase());
                            Long branch_ID = WANHandler.getInstance().getBranchID(resourceID);
                            int wanAgentCommunicationTime = WANUtil.getInstance().getBranchPollingInverval(branch_ID);
                            // Each successful computer overwrites the wait time, so the last one's
                            // branch polling interval plus 5 wins, not the largest.
                            supportObj.setWan_Agent_Log_Upload_wait_Time(wanAgentCommunicationTime + 5);
                        }
                    }
                    i++;
                }
            } else {
                out.log(Level.INFO, "No client machines are choosen ..");
            }
            out.log(Level.INFO, "All Computer List .." + supportObj.getArrAgentLogUploadCompList());

            if (hasWanAgentsLogs && supportObj.getWanAgentLogInitiatedCount() > 0) {
                // Example: a wait value of 15 gives 180 checks of 5 s each, at most fifteen
                // minutes of blocking on this request thread.
                int waitTime = supportObj.getWan_Agent_Log_Upload_wait_Time() * 12;
                out.log(Level.INFO, "Waiting for Agent log to get uploaded..Wait Time "+waitTime);
                for (int i = 0; i < waitTime; i++) {
                    Thread.sleep(5000);
                    out.log(Level.INFO, "wanAgentLogInitiatedCount : {0} wanAgentLogUplodedCount : {1} for retry {2} "
                            , new Object[]{supportObj.getWanAgentLogInitiatedCount(), supportObj.getWanAgentLogUplodedCount(), i});
                    // Exact equality ends the wait early; if the counts never meet, the loop ends
                    // only when checks run out.
                    if (supportObj.getWanAgentLogInitiatedCount() == supportObj.getWanAgentLogUplodedCount()) {
                        out.log(Level.INFO, "ALL Computers Log uploades sucessfully");
                        break;
                    }
                }
            }
            if (notUploadedDeviceLogs != null && !notUploadedDeviceLogs.isEmpty()) {
                String notUploadedAgent = notUploadedDeviceLogs.toString();
                // Strips the brackets from List.toString, so "[corp\pc1, corp\pc2]" becomes
                // "corp\pc1, corp\pc2".
                request.setAttribute("failedComputerList", notUploadedAgent.substring(1, notUploadedAgent.length() - 1));
            }
            // True whenever any computer was named, even if every request failed.
            wanProps.put("hasAgentLogs", isAgentsLogsAvailable);
        }

        //DS Log Upload
        String isDSUploadStr = request.getParameter("dsLogUpload");
        if (isDSUploadStr != null && isDSUploadStr.equalsIgnoreCase("true")) {
            out.log(Level.INFO, "---Inside upload DS Logs----");
            SupportFileCreation supportObj = SupportFileCreation.getInstance();
            // Same reset as the agent part, so counts from an earlier DS run do not end this wait
            // early.
            supportObj.setDsLogUploadedCount(0);
            supportObj.setArrDSLogUploadCompList(null);
            DynaActionForm dynaform = (DynaActionForm)form;
            String dsBranchIds = (String) dynaform.get("dsBranchIds");
            int len = dsBranchIds.trim().length();
            boolean isDSLogsAvailable = false;
            HashMap<Long,String> allBranchDSLogs = new HashMap();
            if (len != 0) {
                out.log(Level.INFO, "Branch Ids choosen : " + dsBranchIds);
                int i = 0;
                // Only commas split the IDs, so "12, 13" gives " 13", which Long.parseLong rejects
                // with NumberFormatException.
                StringTokenizer st = new StringTokenizer(dsBranchIds, ",");
                supportObj.setDsLogInitiatedCount(0);
                String[] allBranchIds = new String[st.countTokens()];
                while (st.hasMoreTokens()) {
                    allBranchIds[i] = st.nextToken();
                    Long branchId = Long.parseLong(allBranchIds[i]);
                    // Each branch is added to the pending list before its liveness check,
                    // whichever path follows.
                    supportObj.addDSToList(branchId);
                    DSRequestHandler requestHandler = DSRequestHandler.getInstance();
                    boolean isBranchLogInitiated = false;
                    Long resID = DSUtil.getDistServerResourceID(branchId);
                    if (requestHandler.isDisServerLive(resID)) {
                        try {
                            out.log(Level.INFO, "DS log request initiated for branch id " + branchId);
                            // Request code 52 is sent as JSON to the live distribution server; on
                            // success the direct path is counted and the fallback below is
                            // skipped.
                            requestHandler.sendRequest(resID, 52, DSRequestHandler.RequestType.SEND_REQUEST_JSON, null);
                            supportObj.setDsLogInitiatedCount(supportObj.getDsLogInitiatedCount() + 1);
                            // A live DS gets a five-minute wait, which a later fallback branch may
                            // overwrite.
                            supportObj.setWan_Agent_Log_Upload_wait_Time(5);
                            isDSLogsAvailable = true;
                            isBranchLogInitiated = true;
                        } catch (Exception e) {
                            out.log(Level.WARNING, "Error while contacting DS agent of branch id " + branchId, e);
                        }
                    }
                    // The fallback runs for each branch whose DS log request was not sent.
                    if (!isBranchLogInitiated) {
                        // Fallback through a service request file, used only when the branch polls
                        // at most every 10 minutes. For example, an interval of 15 cancels the
                        // upload for that branch.
                        int dsServerCommTime = WANUtil.getInstance().getBranchPollingInverval(branchId);
                        if(dsServerCommTime > 10){
                            out.log(Level.INFO, "DS Server communication time is " +dsServerCommTime+" hence, log upload is cancelled for branch id "+branchId);
                        } else {
                            isDSLogsAvailable = true;
                            // The current time in milliseconds serves as the request ID and is
                            // used both for the file path and inside the JSON.
                            Long requestId = System.currentTimeMillis();
                            Long customerId = (Long) DBUtil.getValueFromDB("BranchOfficeDetails", "BRANCH_OFFICE_ID", branchId, "CUSTOMER_ID");
                            String logReqPath = WANServiceRequestUtil.getServiceRequestFilePath(requestId, branchId, customerId);
                            // Request code 5001 is built into the JSON and written to the path
                            // resolved for this branch and customer.
                            JSONObject logReqJSON = WANServiceRequestUtil.constructBasicRequestJSON(5001, branchId, requestId);
                            WANServiceRequestUtil.generateServiceRequest(logReqPath, logReqJSON, customerId);
                            supportObj.setDsLogInitiatedCount(supportObj.getDsLogInitiatedCount() + 1);
                            // Like the agent path, the wait becomes the polling interval plus 5
                            // and is overwritten by each later branch.
                            supportObj.setWan_Agent_Log_Upload_wait_Time(dsServerCommTime+5);
                        }
                    }
                    i++;
                }
                // Builds labels in the form "branch\resource" for each branch ID, so failed
                // branches can be named in the report below.
                if(allBranchIds.length > 0){
                    DataObject branchDO = WANHandler.getInstance().getBranchDataObject(allBranchIds);
                    Iterator branchItr = branchDO.getRows("DisServerDetails");
                    while (branchItr.hasNext()) {
                        Row disRow = (Row) branchItr.next();
                        // The branch and resource rows are looked up through their link to the DS
                        // row in the same data object.
                        Row branchRow = branchDO.getRow("BranchOfficeDetails", disRow);
                        String branchName = (String) branchRow.get("BRANCH_OFFICE_NAME");
                        String resourceName = (String) branchDO.getRow("Resource", disRow).get("NAME");
                        Long branchId = (Long) disRow.get("BRANCH_OFFICE_ID");
                        allBranchDSLogs.put(branchId, branchName + "\\" + resourceName);
                    }
                }
            } else {
                out.log(Level.INFO, "No branch offices are choosen ..");
            }

            out.log(Level.INFO, "All ds List .." + allBranchDSLogs);

            if (isDSLogsAvailable && supportObj.getDsLogInitiatedCount() > 0) {
                // Minutes times 12 checks of 5 s, as in the agent wait.
                int waitTime = supportObj.getWan_Agent_Log_Upload_wait_Time() * 12;
                out.log(Level.INFO, "Waiting for DS log to get uploaded..Wait Time "+waitTime);
                for (int i = 0; i < waitTime; i++) {
                    Thread.sleep(5000);
                    out.log(Level.INFO, " DS LogInitiatedCount : {0}  DS LogUplodedCount : {1} for retry {2} "
                            , new Object[]{supportObj.getDsLogInitiatedCount(), supportObj.getDsLogUploadedCount(), i});
                    if (supportObj.getDsLogInitiatedCount() == supportObj.getDsLogUploadedCount()) {
                        out.log(Level.INFO, "ALL Branch office DS Log uploaded sucessfully");
                        break;
                    }
                }
            }
            if (allBranchDSLogs != null && !allBranchDSLogs.isEmpty()) {
                // Branch IDs that are still pending after the wait are read back from the
                // singleton.
                ArrayList<Long> respNotRecvdBranch = supportObj.getArrDSLogUploadCompList();
                out.log(Level.INFO, "Response not received branch ids " + respNotRecvdBranch);
                StringBuilder failedDSList = new StringBuilder("");
                for (int i = 0; i < respNotRecvdBranch.size(); i++) {
                    // A pending branch with no DS row in the label map is appended as "null".
                    String branchLabel = allBranchDSLogs.get(respNotRecvdBranch.get(i));
                    if (i == 0) {
                        failedDSList.append(branchLabel);
                    } else {
                        failedDSList.append("," + branchLabel);
                    }
                }
                if (!respNotRecvdBranch.isEmpty()) {
                    // Set only when at least one branch is still pending; the value is the builder
                    // itself, not a String.
                    request.setAttribute("failedDSList", failedDSList);
                }
            }
            // True when at least one branch request was sent or a service request file was
            // written.
            wanProps.put("hasDSLogs", isDSLogsAvailable);
        }
        return wanProps;
    }
    
    @Override
    public HashMap<String, String> getSupportParam() throws Exception {
        HashMap<String, String> supportParams = new HashMap();
        SupportFileCreation supportObj = SupportFileCreation.getInstance();
        // Computers still pending after the agent wait are merged into the failed list.
        ArrayList agentRespNotRcvd = supportObj.getArrAgentLogUploadCompList();
        List notUploadedDeviceLogs = supportObj.getNotUploadedDeviceLogs();
        List allDeviceLogs = supportObj.getAllDeviceLogs(); 
        if(agentRespNotRcvd != null && !agentRespNotRcvd.isEmpty()){
            if(notUploadedDeviceLogs == null){
                notUploadedDeviceLogs = new ArrayList();
            }
            notUploadedDeviceLogs.addAll(agentRespNotRcvd);
        }
        
        HashMap agentMap = new HashMap();
        if(allDeviceLogs != null && !allDeviceLogs.isEmpty() ){
            // uploadedLogs is the same list object as allDeviceLogs, so removeAll changes the list
            // returned by getAllDeviceLogs rather than a copy.
            List uploadedLogs = allDeviceLogs;
            if(notUploadedDeviceLogs != null){
                uploadedLogs.removeAll(notUploadedDeviceLogs);
            }
            if(!uploadedLogs.isEmpty()){
                // Example: ["corp\pc1", "corp\pc2"] becomes {"corp": ["pc1", "pc2"]}.
                HashMap<String, ArrayList<String>> uploadMap = getComputerGroupedByDomain(uploadedLogs);
                agentMap.put("Uploaded", uploadMap);
            }
        }
        
        if(notUploadedDeviceLogs != null && !notUploadedDeviceLogs.isEmpty() ){
            HashMap<String, ArrayList<String>> notUploadMap = getComputerGroupedByDomain(notUploadedDeviceLogs);
            agentMap.put("failedToUpload", notUploadMap);
        }
        
        // An empty map is sent as an empty string rather than "{}".
        supportParams.put("AgentLogs", agentMap.isEmpty()?"":new JSONObject(agentMap).toString());
        
        HashMap dsMap = new HashMap();
        List<String> failedDS = getFailedDSList();
        if (failedDS != null) {
            // Brackets from List.toString are stripped, leaving a comma-separated name list.
            dsMap.put("failedToUpload", failedDS.toString().substring(1, failedDS.toString().length() - 1));
        }
        supportParams.put("DSLogs",dsMap.isEmpty()?"":new JSONObject(dsMap).toString());
        
        return supportParams;
    }
    
     @Override
    public Properties getSupportUploadState() throws Exception {
        // The agent part is built only when the singleton returns a list string. The DS part is
        // appended after it, and the two are joined with a localized "and" padded with &nbsp; for
        // HTML display.
        String failedComputerList = SupportFileCreation.getInstance().getComputerListAsString();
        // Returns the agent part only when the singleton gives a non-null list string.
        String failedResList = null;
        if (failedComputerList != null) {
            failedResList = I18N.getMsg("dc.common.Agent", new Object[0]) + ":" + failedComputerList;
        }
        List<String> failedDSList = getFailedDSList();
        String failedDSString = null;
        if (failedDSList != null) {
            failedDSString = failedDSList.toString().substring(1, failedDSList.toString().length() - 1);
        }
        if (failedDSString != null) {
            failedDSString = "Distribution Server:" + failedDSString;
            // With both parts present the result looks like "<Agent label>:a, b&nbsp;<and
            // label>&nbsp;Distribution Server:x". Only the DS prefix is hard-coded; the other
            // labels come from I18N.
            failedResList = failedResList != null ? (failedResList + "&nbsp;" + I18N.getMsg("dc.common.AND", new Object[0]) + "&nbsp;" + failedDSString) : (failedDSString);
        }
        Properties props = new Properties();
        if (failedResList != null) {
            // The key is present only when at least one side failed; otherwise the Properties
            // object is empty.
            props.put("FailedResList", failedResList);
        }
        return props;
    }
    /**
     * Groups "domain\computer" strings by domain. An entry with no backslash fails at index 1, and
     * any text after a second backslash is dropped.
     */
    private HashMap<String, ArrayList<String>> getComputerGroupedByDomain(List uploadedLogs) {
        HashMap<String, ArrayList<String>> uploadMap = new HashMap();
        for (Object computer : uploadedLogs) {
            // The regex "\\\\" matches one literal backslash.
            String[] domainCompStr = String.valueOf(computer).split("\\\\");
            ArrayList<String> computerList = uploadMap.get(domainCompStr[0]);
            if (computerList == null) {
                computerList = new ArrayList();
                uploadMap.put(domainCompStr[0], computerList);
            }
            computerList.add(domainCompStr[1]);
        }
        return uploadMap;
    }
    /**
     * Turns pending DS branch IDs into the NAME values of their Resource rows. It returns null,
     * not an empty list, when none are pending, so both callers check for null.
     */
    private List<String> getFailedDSList() throws Exception {
        ArrayList<Long> respNotRecvdBranch = SupportFileCreation.getInstance().getArrDSLogUploadCompList();
        if (respNotRecvdBranch != null && !respNotRecvdBranch.isEmpty()) {
            // getBranchDataObject takes string IDs, so each Long is converted first.
            Long[] branchIdLongArr = respNotRecvdBranch.toArray(new Long[respNotRecvdBranch.size()]);
            String[] branchIdStr = new String[branchIdLongArr.length];
            for (int i = 0; i < branchIdLongArr.length; i++) {
                branchIdStr[i] = String.valueOf(branchIdLongArr[i]);
            }
            DataObject branchDO = WANHandler.getInstance().getBranchDataObject(branchIdStr);
            List<String> failedDS = DBUtil.getColumnValuesAsList(branchDO.getRows("Resource"), "NAME");
            return failedDS;
        }
        return null;
    }
}
