/*
 * Handles a status report map from a distribution server about a WAN service request, keyed by
 * names such as SERVICE_CODE, BRANCH_OFFICE_ID, ACTION_ID, REQUEST_ID, INITIATED and COMPLETED.
 * The service code first decides whether to clean up the request, stop, or go on. For known
 * branches, the completed resource IDs then go to WANAgentInstallerUtil, and the initiated IDs
 * still pending are logged. One lazily created instance is shared through getInstance.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.sym.server.admin.WANServiceRequestUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WANServiceProcessor
{
    
    Logger serviceLogger=Logger.getLogger("DSServiceProcessorLog");
    /**
     * Created on the first getInstance call; the synchronized getter lets concurrent first calls
     * build only one instance.
     */
    private static WANServiceProcessor wanService=null;
    
    private WANServiceProcessor()
    {
    }
    
    public static synchronized WANServiceProcessor getInstance()
    {
    	if(wanService==null)
    	{
    		wanService=new WANServiceProcessor();
    	}
    	
    	return wanService;
    }
    
    /**
     * Expects values whose toString gives a number for SERVICE_CODE, BRANCH_OFFICE_ID and
     * ACTION_ID. ACTION_ID must be present whenever BRANCH_OFFICE_ID is, because that branch
     * parses it without a check. A missing SERVICE_CODE skips the switch entirely.
     */
    void updateInstallServiceStatus(Map<String,Object> dsParamMap)
    {
       Object branchName=dsParamMap.get("BRANCH_OFFICE_NAME");
       Object branchIdStr=dsParamMap.get("BRANCH_OFFICE_ID");
       Object status=dsParamMap.get("SERVICE_CODE");
       Object serviceActionId=dsParamMap.get("ACTION_ID");
       Object requestId=dsParamMap.get("REQUEST_ID");
       if(status!=null)
       {
           status=Integer.parseInt(status.toString());
           // Code 0 goes straight on, and 1 cleans up the request and then goes on. Any other
           // value, e.g. 2, is logged as a failure and returns before any resource status is
           // recorded.
           switch((int)status)
           {
	           case 0:	break;
	           case 1:    serviceLogger.log(Level.INFO,"Service completed response received for branch id "+branchIdStr+" and request id "+requestId);
	        		 												try {
																 	    		// A cleanup failure is only logged, so the resource
																 	    		// status below is still updated.
																 	    		WANServiceRequestUtil.cleanUpServiceRequest(String.valueOf(branchIdStr), String.valueOf(requestId));
															    	} catch (Exception ex) {
															    		serviceLogger.log(Level.SEVERE, "Exception in cleaning up the service request "+requestId+" of branch id "+branchIdStr);
															    	}
                                                                break;
	                default:	serviceLogger.log(Level.INFO,"Processing Failed by Distribution ServerBranch ID: {0} Branch Name: {1} Service Code {2} Action ID {3}", new Object[]{branchIdStr, branchName, status, serviceActionId});
                                return;
           }
       }  
       if(branchIdStr!=null)
       {
           Long branchID=Long.valueOf(branchIdStr.toString());
           serviceActionId=Integer.parseInt(serviceActionId.toString());
           if(requestId!=null)
           {
              // Action 5001 is only logged; no resource IDs are read or recorded for it.
              if((int)serviceActionId==5001)
              {
            	  serviceLogger.log(Level.INFO,"Service Processing for Action ID: {0}", new Object[]{serviceActionId});
              }
              else
              {
            	  serviceLogger.log(Level.INFO,"Branch ID: {0} Branch Name: {1} Request ID {2} Action ID {3}", new Object[]{branchID,branchName,requestId,serviceActionId});
                  Object initResIDs = dsParamMap.get("INITIATED");
                  Object cmpltdResIDs = dsParamMap.get("COMPLETED");
                  
				  // INITIATED and COMPLETED may each be a map holding the IDs under RESOURCES, or
				  // the value itself; the variable ends up with the RESOURCES entry or the
				  // original value.
				  initResIDs = (initResIDs!=null && initResIDs instanceof Map) ? ((Map)initResIDs).get("RESOURCES") : initResIDs;
			      cmpltdResIDs = (cmpltdResIDs!=null && cmpltdResIDs instanceof Map) ? ((Map)cmpltdResIDs).get("RESOURCES") : cmpltdResIDs;
			      List<Object> initResIdList=null;
			      List<Object> cmpltdResIdList = null;

			      serviceLogger.log(Level.INFO,"For Service Request ID "+requestId+" INITIATED Resource IDs:- {0} COMPLETED Resource IDs:- {1} ", new Object[]{initResIDs,cmpltdResIDs});
			      
			      if (cmpltdResIDs != null && cmpltdResIDs instanceof List) {
						cmpltdResIdList = (List) cmpltdResIDs;
						// When COMPLETED is a map, the full map, not just its RESOURCES list, is
						// passed on as per-resource results; otherwise an empty map is passed.
						final Object completedEntry = dsParamMap.get("COMPLETED");
						final Map serviceResults = (completedEntry instanceof Map) ? (Map) completedEntry : new HashMap();
						WANAgentInstallerUtil.getInstance().addOrUpdateInstallationStatus(cmpltdResIdList, serviceResults, Integer.parseInt(String.valueOf(serviceActionId)));
					}
                  // Calculating the Resource IDs not processed by distribution server for Current Service Request
                  if(initResIDs!=null && initResIDs instanceof List){
                	  initResIdList =(List) initResIDs;
                	  if(cmpltdResIdList!=null){
                		  // removeAll changes the INITIATED list inside dsParamMap in place, so it
                		  // keeps only IDs not reported completed. For example, initiated [11, 12,
                		  // 13] with completed [12] leaves [11, 13].
                		  initResIdList.removeAll(cmpltdResIdList);
                	  }
                	  serviceLogger.log(Level.INFO,"RES IDs pending, to be processed by DS {0} ", new Object[]{initResIDs});
                  }
              }
            }          
       } 
       else
       {
           serviceLogger.log(Level.INFO,"Branch ID: Not received. Obtained Map from Agent {0} ", new Object[]{dsParamMap});
       }
    }
}
