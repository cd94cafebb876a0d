/*
 * Scheduled job that polls the service desk for the approval state of pending software requests
 * and stores what it finds. It first walks the prohibited-software requests from
 * SdpProhibitSWPost, then the install requests from SWPublishPkgHandler. For each request it
 * fetches the details through HelpDeskFactory and reads an approval status and a ticket status
 * from one of two JSON shapes, then saves them. Approved or denied requests also trigger follow-up
 * work: an exclusion or a status update for prohibited software, and an agent notification and
 * ticket check for installs. Any exception ends the whole run and is logged.
 */
package com.adventnet.sym.server.swpackage.task;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.sdp.HelpDeskFactory;
import com.adventnet.sym.server.sdp.SdpProhibitSWPost;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApprovalStatusUpdatorTask implements SchedulerExecutionInterface
{
    private static Logger swdistributelog = Logger.getLogger("SWDistributionLogger");
    
    @Override
    public void executeTask(Properties taskProps)
    {
    	// This is declared outside both loops, so a request that makes no service-desk call sees
    	// the previous response, or the initial empty string.
    	String sdpStatus = "";
        try
        {
            swdistributelog.log(Level.FINEST,"**************** Executing ApprovalStatusUpdatorTask ****************");
            SWPublishPkgHandler handler = SWPublishPkgHandler.getInstance();
            SdpProhibitSWPost handlerforProhibitSW = SdpProhibitSWPost.getInstance();
            JSONArray reqArray = handler.getPendingSDPRequestedIDsForApproval();
            JSONArray prohibitreqArray = handlerforProhibitSW.getPendingSDPRequestedIDsForApproval();
            // With nothing pending, the task returns before either loop and the finish message is
            // not logged.
            if(reqArray.length() == 0 && prohibitreqArray.length() == 0)
            {
                swdistributelog.log(Level.FINEST,"No request has been waiting for the approval status from the SDP");
                return;
            }
            
            swdistributelog.log(Level.INFO,"Executing ApprovalStatusUpdatorTask : SDP request ids details pending for approval status "+reqArray);
            // These are reused across both loops and overwritten for each request, so they always
            // hold the current request's values.
            Long resourceId = 0L;
            Long customerId = 0L;
            String domain_name = "";
            for(int j =0; j<prohibitreqArray.length();j++){
                JSONObject proReqDetails = prohibitreqArray.getJSONObject(j);
                resourceId = proReqDetails.getLong("RESOURCE_ID");
                customerId = proReqDetails.getLong("CUSTOMER_ID");
                domain_name = proReqDetails.getString("DOMAIN_NAME");
                Long softwareId = proReqDetails.getLong("SOFTWARE_ID");
                String requestId = proReqDetails.getString("SDP_REQUEST_ID");
                String approvalStatus = "";
                String ticketStatus = "";
                // The request id stays the work order id unless the response carries WORKORDERID
                // or REQUESTID.
                String workOrderID = requestId;
                boolean bserviceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
                if(bserviceDeskEnabled) {
                    sdpStatus = HelpDeskFactory.getRequestObject().getRequestDetails(requestId);
                }

                // An empty response returns from executeTask, not just this iteration, so every
                // request still queued in both lists waits for the next scheduled run.
                if("".equals(sdpStatus)){
                    return;
                }
                JSONObject responseJSON = new JSONObject(sdpStatus);
                // Flat responses carry the fields at top level; other responses are read from the
                // nested operation.result object.
                if(responseJSON.has("WORKORDERID") || responseJSON.has("REQUESTID")){
                    if(responseJSON.has("WORKORDERID")) {
                        workOrderID = (String) responseJSON.get("WORKORDERID");
                    } else {
                        workOrderID = (String) responseJSON.get("REQUESTID");
                    }
                    approvalStatus = (String) responseJSON.get("APPROVAL_STATUS");
                    ticketStatus = (String) responseJSON.get("STATUS");
                    // For example, STATUS "Closed" with APPROVAL_STATUS "Pending Approval" or ""
                    // becomes "ClosedWithNoStatus", so a closed ticket is no longer recorded as
                    // still pending.
                    if(ticketStatus.equalsIgnoreCase("closed") && (approvalStatus.equalsIgnoreCase("Pending Approval") || approvalStatus.equalsIgnoreCase("") )) {
                        approvalStatus = "ClosedWithNoStatus";
                    }
                } else {
                        JSONObject operationResponse = responseJSON.getJSONObject("operation");
                        if(operationResponse != null)
                        {
                            JSONObject resultofResponse = operationResponse.getJSONObject("result");
                            String statusValue = (String)resultofResponse.get("status");
                            String messageValue = (String)resultofResponse.get("message");

                            // Only this exact message, compared case-insensitively, marks the
                            // request Deleted and closed; any other failure leaves both statuses
                            // as empty strings.
                            if(statusValue.equalsIgnoreCase("Failed") && messageValue.equalsIgnoreCase("Invalid requestID in given URL")){
                                approvalStatus = "Deleted"; 
                                ticketStatus = "closed";
                            }
                        }

                    }
                    // The status is saved for every request, even when both values are still
                    // empty.
                    handlerforProhibitSW.updateApprovalStatus(workOrderID, approvalStatus,ticketStatus);
                    // Only a final decision is sent on to update the device-side status, and only
                    // approval also saves the exclusion for that resource, software and domain.
                    if((approvalStatus.equalsIgnoreCase("denied")) || (approvalStatus.equalsIgnoreCase("approved"))){
                        handlerforProhibitSW.updateStatustoDC(resourceId, softwareId, approvalStatus);
                        if((approvalStatus.equalsIgnoreCase("approved"))){
                            handlerforProhibitSW.saveExcludedValues(String.valueOf(resourceId),String.valueOf(softwareId),domain_name);
                        }
                    }
                }


            for(int i =0; i<reqArray.length();i++){
                JSONObject reqDetails = reqArray.getJSONObject(i);
                resourceId = reqDetails.getLong("RESOURCE_ID");
                customerId = reqDetails.getLong("CUSTOMER_ID");
                domain_name = reqDetails.getString("DOMAIN_NAME");
                // The key differs in case from the prohibited-software key above; each must match
                // the JSON built by its own handler.
                String requestId = reqDetails.getString("SDP_Request_id");
                String approvalStatus = "";
                String ticketStatus = "";
                String workOrderID = requestId;
                boolean bserviceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
                if(bserviceDeskEnabled)
                {
                    sdpStatus = HelpDeskFactory.getRequestObject().getRequestDetails(requestId);
                    swdistributelog.log(Level.INFO,"Response Status received for the requestId {" + requestId + "} from SDP : "+ sdpStatus);
                    if("".equals(sdpStatus)){
                    	swdistributelog.log(Level.INFO,"Response Status received isEmpty. So Returning");
                        return;
                    }
                    JSONObject responseJSON = new JSONObject(sdpStatus);
                    // MSP responses are always nested; "Failure" marks a missing request, and
                    // "Success" carries lowercase details fields instead of the flat keys.
                    if(CustomerInfoUtil.getInstance().isMSP()){
                        JSONObject operationResponse = responseJSON.getJSONObject("operation");
                        if(operationResponse != null)
                        {
                            JSONObject resultofResponse = operationResponse.getJSONObject("result");
                            String statusValue = (String)resultofResponse.get("status");
                            String messageValue = (String)resultofResponse.get("message");

                            // Any other status value leaves both approval and ticket status empty.
                            if(statusValue.equalsIgnoreCase("Failed") && messageValue.equalsIgnoreCase("Failure")){
                            	swdistributelog.log(Level.INFO,"Failed in getting the status from SDP-MSP with the message {"
                            			+ messageValue + "} for the resource {" + resourceId + "}");
                                approvalStatus = "Deleted"; 
                                ticketStatus = "closed";
                            } else if(statusValue.equalsIgnoreCase("Success")) {

                                JSONObject detailsResponse = operationResponse.getJSONObject("details");

                                approvalStatus = (String) detailsResponse.get("approval_status");
                                ticketStatus = (String) detailsResponse.get("status");
                            }
                            
                        }
                    } else {
                        if(responseJSON.has("WORKORDERID") || responseJSON.has("REQUESTID")){
                            if(responseJSON.has("WORKORDERID")) {
                                workOrderID = (String) responseJSON.get("WORKORDERID");
                            } else {
                                workOrderID = (String) responseJSON.get("REQUESTID");
                            }
                            approvalStatus = (String) responseJSON.get("APPROVAL_STATUS");
                            ticketStatus = (String) responseJSON.get("STATUS");
                            if(ticketStatus.equalsIgnoreCase("closed") && (approvalStatus.equalsIgnoreCase("Pending Approval") || approvalStatus.equalsIgnoreCase("") )) {
                                approvalStatus = "ClosedWithNoStatus";
                            }
                        } else {
                            JSONObject operationResponse = responseJSON.getJSONObject("operation");
                            if(operationResponse != null)
                            {
                                JSONObject resultofResponse = operationResponse.getJSONObject("result");
                                String statusValue = (String)resultofResponse.get("status");
                                String messageValue = (String)resultofResponse.get("message");

                                if(statusValue.equalsIgnoreCase("Failed") && messageValue.equalsIgnoreCase("Invalid requestID in given URL")){
                                	swdistributelog.log(Level.INFO,"Failed in getting the status from SDP with the message {" + messageValue
                                			+ "} for the resource {" + resourceId + "}");
                                    approvalStatus = "Deleted"; 
                                    ticketStatus = "closed";
                                }
                            }

                        }
                    }
                    swdistributelog.log(Level.INFO,"Approval Status received for the requestId {" + requestId + "} for the resource {" 
                    		+ resourceId + "} is : " + approvalStatus);
                    // The status is saved first, and then the approval XML for this resource is
                    // regenerated, so the XML reflects the new value.
                    handler.updateApprovalStatus(workOrderID, approvalStatus,ticketStatus);
                    handler.generateApprovalStatusXML(customerId, domain_name, resourceId);
                    // The comparison ignores case, so "APPROVED" and "approved" both qualify;
                    // other values, such as Deleted or ClosedWithNoStatus, skip the notification.
                    if (approvalStatus.equalsIgnoreCase("Approved") || approvalStatus.equalsIgnoreCase("Denied")) {
                        swdistributelog.log(Level.INFO, "Notify OnDemand for the requestId {" + requestId + "} as the status is approved/denied.");
                        // A failed notification is only logged; the ticket check below still runs.
                        Boolean isNotified = handler.notifyAgentOnDemand(resourceId);
                        if (isNotified) {
                            swdistributelog.log(Level.INFO, "Status notified to {" + resourceId + "} on Demand");
                        } else {
                            swdistributelog.log(Level.INFO, "OnDemand Notification to resource id {" + resourceId + "} is failed");
                        }
                        // This runs for both approved and denied requests, after the status has
                        // already been saved.
                        handler.checkSettingsAndcloseSDPRaisedTicket(customerId, requestId, resourceId);
                    }
                } else {
                    // Unlike the prohibited-software loop, nothing is saved here when the service
                    // desk integration is off.
                    swdistributelog.log(Level.INFO,"Service Desk is Disabled. So, Cannot able to check the Status.");
                }
            
            }
            swdistributelog.log(Level.FINE,"**************** Finished Executing ApprovalStatusUpdatorTask ****************");
            
        }
        catch (Exception ex)
        {
            // Because this catch is outside both loops, one bad response stops processing of every
            // request after it until the next run.
            swdistributelog.log(Level.WARNING,"Exception occured while executing the ApprovalStatusUpdatorTask ",ex);
        }

    }
    
    
}
