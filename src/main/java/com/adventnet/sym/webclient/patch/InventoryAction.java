/*
 * Handles patch-scan requests from the web client through a Struts dispatch action. scanSystems
 * marks the chosen devices, or all of the customer's devices, as scanning in
 * PatchClientScanStatus, creates a task record and runs it through DCTaskExecutor. stopPatchScan
 * sets the remote-resource scan flag, fails every in-progress scan row, and clears pending WAN
 * scan operations and the on-demand scan group action. getScanProgress reports success, failure,
 * not-done and in-progress counts as XML. checkWANResource logs a scan-start event and answers
 * whether any target is a WAN resource. The static selectedDevices string is shared by all
 * requests: checkWANResource sets it, and getScanProgress empties it once nothing is in progress.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.groupevent.GroupEventNotifier;
import com.adventnet.sym.server.groupevent.GroupEventNotifierConstants;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import com.adventnet.sym.server.status.StatusConstants;

public class InventoryAction extends DispatchAction {

  private Logger out = Logger.getLogger(InventoryAction.class.getName());
  private Logger actionLogger = Logger.getLogger("PatchActionLogger");
  /**
   * One value shared by every instance and thread, so the last write wins.
   */
  public static String selectedDevices = "";

  public InventoryAction() {
    super();
  }
  
  /**
   * Starts an on-demand patch scan for the IDs in selectedSystems, or for every device of the
   * request's customer when that parameter is missing or empty. In both cases the device set is
   * whatever PatchUtil.getDeviceList returns for the criterion. When that is empty, nothing is
   * updated and null is returned.
   */
  public ActionForward scanSystems(ActionMapping mapping, 
                                   ActionForm form, 
                                   HttpServletRequest request, 
                                   HttpServletResponse response) {
     Long taskID = null;
	Long resourceID = null;
	ArrayList deviceList=null;
    try {
    	 
		String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(); 
		String resources = request.getParameter("selectedSystems");
    	if(resources != null && !resources.equals(""))
    	{
		    // The parsed IDs only serve as the IN filter. deviceList is then replaced by the list
		    // getDeviceList returns.
		    deviceList = Utils.convertAsLongList(resources, ",");
			Criteria custCri = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), deviceList.toArray(new Long[deviceList.size()]), QueryConstants.IN);
			deviceList = PatchUtil.getInstance().getDeviceList(custCri);

    	}
    	else
    	{
    		Long customerId = MSPWebClientUtil.getCustomerID(request);
	 	    Criteria custCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
 	        deviceList = PatchUtil.getInstance().getDeviceList(custCri);
  	    
    	}
    	if(deviceList == null || deviceList.isEmpty()) { 
	         return null;
    	 }
    	actionLogger.log(Level.INFO, "Patch Scan Manually initiated for :: "+deviceList +"  by ::"+userName);
    	// The status rows are set to in progress with the scanning remark before the task runs.
    	// REMARKS_ARGS is cleared so no arguments from an earlier remark remain.
    	Criteria deviceCriteria=new Criteria(new Column("PatchClientScanStatus", "RESOURCE_ID"), deviceList.toArray(new Long[deviceList.size()]), QueryConstants.IN); 
    	 UpdateQuery updateQuery = new UpdateQueryImpl("PatchClientScanStatus");
		 updateQuery.setUpdateColumn("SCAN_STATUS_ID", StatusConstants.PATCH_SCAN_INPROGRESS);
		 updateQuery.setUpdateColumn("REMARKS", "dc.common.SCANNING_IN_PROGRESS");
		 updateQuery.setUpdateColumn("REMARKS_ARGS", null);
   		 updateQuery.setCriteria(deviceCriteria);
   		 SyMUtil.getPersistence().update(updateQuery);
   		 // Sets to FALSE the same flag that stopPatchScan sets to TRUE.
   		 RemoteResourceUtil.getInstance().setPatchScanStatus(Boolean.FALSE); 
   		Properties properties = new Properties();
   		  properties.put("devices", deviceList);
   		  properties.put("COUNTER", deviceList.size());
   		  properties.put("operationType",4);
   		  properties.put("isAgentInstall",false);
   		  properties.put("userName",userName);
   		  Long loginID = SYMClientUtil.getLoginId(request);
 	      properties.put("techId", loginID);
         // The task ID comes from the TaskDetails row created from these properties. It is added
         // to them afterwards so executeNow receives it together with the devices and the user.
         DataObject taskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(properties);
         Row taskRow = taskDetailsDO.getRow("TaskDetails");
         taskID = (Long)taskRow.get("TASK_ID");
         properties.put("taskId", taskID);
   		 DCTaskExecutor taskScheduler =new DCTaskExecutor();
   		 taskScheduler.executeNow(properties); 
    }catch(Exception e){
        e.printStackTrace();
    }
                                      
    return null;
  }

  /**
   * Runs in order: set the stop flag, mark failed every PatchClientScanStatus row still in
   * progress (for any customer or device), clear queued WAN scan operations, log the user, and
   * clear the on-demand scan group action. On error it returns the configFailure forward built by
   * handleException from a wrapped SyMException.
   */
  public ActionForward stopPatchScan(ActionMapping mapping, 
                                     ActionForm form, 
                                     HttpServletRequest request, 
                                     HttpServletResponse response) {

      out.log(Level.FINE, "going to stop patch scan");

    try
    {  
    	RemoteResourceUtil.getInstance().setPatchScanStatus(Boolean.TRUE);
    	Criteria scanStatusCriteria = new Criteria(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"), Integer.valueOf(StatusConstants.PATCH_SCAN_INPROGRESS), QueryConstants.EQUAL);
    	PatchUtil util = PatchUtil.getInstance();
         util.updateScanStatusToFail(scanStatusCriteria);

          out.log(Level.INFO, "*********before invoking clearResourceOperations in stopPatchScan*********");
          WANHandler.getInstance().clearResourceOperations(WANHandler.PATCH_SCAN);
          
          out.log(Level.INFO, "*********after invoking clearResourceOperations in stopPatchScan*********");
         String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(); 
      actionLogger.log(Level.INFO, "Patch Scan Manually Stopped by :"+userName);
      GroupEventNotifier.getInstance().clearAction(GroupEventNotifierConstants.PATCH_SCAN_ONDEMAND);
      return null;
    }
    catch(Exception exp){
      out.log(Level.WARNING, "Exception occured while retrieving scan Progress ", exp);
      return
          SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, 
                                        "configFailure");
    }
  }

  /**
   * Builds string properties from PatchUtil.getScanResult for the listed resources and the current
   * login, and writes them to the response as an XML object named patchScanParams. inProgress is
   * "true" only when INPROGRESS_COUNT is above zero.
   */
  public ActionForward getScanProgress(ActionMapping mapping, 
                                       ActionForm form, 
                                       HttpServletRequest request, 
                                       HttpServletResponse response) {

    try {
      Properties props = new Properties();
      String inProgress = "false";
      String selectedSystems = request.getParameter("selectedSystems");
      List clientsList = new ArrayList();
      int noOfSystems=0;
      Long resID =null; 
      // Empty entries are skipped, so "5,,7" gives clientsList [5, 7] while noOfSystems counts all
      // 3 split pieces, and resID ends as 7. When the parameter is absent, clientsList stays empty
      // and is still passed to getScanResult.
      if(selectedSystems != null) {
    	  String[] systemsToScan = selectedSystems.split(",");
    	  noOfSystems = systemsToScan.length;
    	        for(int i=0;i<noOfSystems; i++) {
    	      	  if(!systemsToScan[i].equals("")) {
    	      		  resID = Long.valueOf(systemsToScan[i]);
    		          clientsList.add(resID);
    	      	  }
    	        }
      }
      PatchUtil util = PatchUtil.getInstance();
      Long loginId = SYMClientUtil.getLoginId(request);
      Hashtable scanInfoHash = util.getScanResult(clientsList, loginId);
      // The INPROGRESS_COUNT and SUCCESS_COUNT entries are cast to Integer. FAILURE_COUNT and
      // NOTDONE_COUNT are read through toString, so any value whose text is an integer works for
      // them.
      int inProgCount = (Integer)scanInfoHash.get("INPROGRESS_COUNT");
      
      if(inProgCount > 0) {
        inProgress = "true";
      } else {
    	  // Empties the shared selectedDevices once no scan is running.
    	  selectedDevices=""; 
      }
      props.put("inProgress", inProgress);
      props.put("SUCCESS_COUNT",
                ((Integer)scanInfoHash.get("SUCCESS_COUNT")).toString());
     Integer failedCount = Integer.parseInt(scanInfoHash.get("FAILURE_COUNT").toString());
      props.put("FAILURE_COUNT",
                failedCount.toString());
      Integer notDoneCount = Integer.parseInt(scanInfoHash.get("NOTDONE_COUNT").toString());
      props.put("NOTDONE_COUNT",notDoneCount.toString());
      props.put("INPROGRESS_COUNT",
                ((Integer)scanInfoHash.get("INPROGRESS_COUNT")).toString());
      
      // Remarks are added only for a one-entry request whose system failed or was not done. For
      // example, selectedSystems "42" with FAILURE_COUNT 1 loads the scan remarks for resource 42.
      if(noOfSystems == 1 && (failedCount == 1 || notDoneCount == 1) && resID != null) {
          
          String remarks = PatchUtil.getInstance().getResourceScanRemarks(resID);
          props.put("REMARKS", remarks);
      }
      out.log(Level.INFO, "Scan props is ::"+props);
      SYMClientUtil.createXMLObject("patchScanParams", props, response);
    } catch (Exception exp) {
      out.log(Level.WARNING, "Exception occured while retrieving scan Progress ", 
              exp);
      return SYMClientUtil.handleException(new SyMException(1002, exp), request, 
                                         mapping, "configFailure");
    }

    return null;
  }
  
  /**
   * Writes "true" or "false" for whether the scan targets include a WAN resource, logging a
   * manual-scan-started event on the way. When the setup is MSP or isNIOEnabled returns true, no
   * lookup or event happens and "false" is written.
   */
  public ActionForward checkWANResource(ActionMapping mapping, 
          ActionForm form, 
          HttpServletRequest request, 
          HttpServletResponse response) {
	  out.log(Level.INFO, "Patch Management : checking for WAN resources in scan task before initiating scan");
	  DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
	  Long userID = null;
	  String i18n = null;
	  try {
		  String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(); 
		  boolean containsWANResource=false;
		  boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		  boolean isNSEnabled = AgentRequestHandler.getInstance().isNIOEnabled();
		  if(!isMSP && !isNSEnabled){
			  String selectedSystems = request.getParameter("selectedSystems");
			  List clientsList = new ArrayList();
			  if(selectedSystems != null) {
				  // Stores the raw parameter in the shared static field before it is parsed.
				  selectedDevices = selectedSystems;
				  String[] systemsToScan = selectedSystems.split(",");
				  int noOfSystems = systemsToScan.length;
				  for(int i=0;i<noOfSystems; i++) {	
					  // Unlike getScanProgress, empty entries are not skipped here.
					  // Long.valueOf("") throws, so the exception is logged and no response body
					  // is written.
					  Long resID = Long.valueOf(systemsToScan[i]);
					  clientsList.add(resID);
				  }
				  // The event's customer starts as the default customer and is then set from the
				  // cookie's customerid. "All" with several systems gives null, "All" with one
				  // system gives that resource's customer, and any other value is parsed as the
				  // ID.
				  Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
  				  HashMap customerInfoHash = MSPWebClientUtil.getClientSettingsFromCookie(request);
  				  String customerIDStr = (String)customerInfoHash.get("customerid");
  				  if((customerIDStr != null) && (customerIDStr.equals("All")) && (clientsList.size() > 1)){
  					  customerID = null;
  				  }else if ((customerIDStr != null) && (customerIDStr.equals("All")) && (clientsList.size() <= 1)){
  					  customerID =  CustomerInfoUtil.getInstance().getCustomerIDForResID((Long)clientsList.get(0));
  				  }else if (customerIDStr != null){
  					  customerID = Long.parseLong(customerIDStr);
  				  }
				  i18n = "desktopcentral.webclient.patch.manual_scan_started";
				  // The event's remark argument is the number of split entries, for example 3 for
				  // "5,6,7".
				  Object remarksArgs = noOfSystems;
				  dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, userName, null, i18n,remarksArgs, false,customerID);
			  }else{
				  // Without selectedSystems, the customer's whole device list is checked and the
				  // all-resources event is logged with no remark arguments and no customer ID.
				  Long customerId = MSPWebClientUtil.getCustomerID(request);
				  Criteria custCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
				  clientsList = PatchUtil.getInstance().getDeviceList(custCri);
				  i18n = "desktopcentral.webclient.patch.manual_scan_started_for_all_resources";
				  dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, userName, null, i18n,null,false);
			  }
			  out.log(Level.INFO, "Patch Management : List of resources to check "+clientsList);
			  containsWANResource = WANHandler.getInstance().containsWANResource(clientsList);
		  }
		  // Reached on every path that does not throw, including the skipped MSP or NIO case,
		  // which writes "false".
		  response.getWriter().write(String.valueOf(containsWANResource));
	  } catch (Exception exp) {
		  out.log(Level.WARNING, "Patch Management : Exception occured while checking for WAN resources ", 
				  exp);
	  }
	  return null;
	}

}
