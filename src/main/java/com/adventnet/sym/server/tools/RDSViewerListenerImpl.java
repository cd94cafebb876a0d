/*
 * Handles viewer connect and disconnect events for remote sessions. Each handler resolves the
 * resource ID from the meeting key, reads the computer name and domain from the resource
 * properties, writes a history record and bumps the RDSUtil update version. Connecting also
 * updates the remarks of ongoing meetings, caches the viewer IP, raises usage counters for the OS
 * and viewer type, and logs an event. Every exception is caught and logged, so the caller never
 * sees a failure, and the steps after the one that failed are skipped.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.RdsHistoryDetails;
import com.adventnet.sym.winaccess.RDSTerminationHandler;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RDSViewerListenerImpl{
	
	private static final Logger RDS_LOGGER = Logger.getLogger("RDSLogger");

	public static void handleViewerConnection(String meetingKey, Long clientId,String userName, String ipAddress,String viewerType){
		String sourceMethod="RDSViewerListenerImpl::viewerConnected";
		RDS_LOGGER.log(Level.INFO,sourceMethod+" ##############  Viewer Opened Successfully Starts ###############");
		RDS_LOGGER.log(Level.INFO," -> MeetingKey - "+meetingKey + " -> ViewerID - "+clientId + " -> ViewerType - "+viewerType);
		RDS_LOGGER.log(Level.INFO," -> ViewerIP - {0} -> ViewerUser - {1}",new Object[]{ipAddress,userName});
		
		try{
			// Converts the Long to an Integer through its text form. A null clientId becomes
			// "null", and a value outside the int range also fails; both throw
			// NumberFormatException and abort the handler.
			Integer viewerID=Integer.valueOf(String.valueOf(clientId));
			Long resourceID=RDSUtil.getInstance().getResourceIDFromMeetingKey(meetingKey);
			
			String viewerIP=ipAddress;
			String remarks="dc.tools.rds.VIEWR_CONN_SUCCESS";
			
			// If this returns null, the lookup of NAME two lines below throws and the handler
			// stops before any update.
			HashMap resPropMap=SoMUtil.getInstance().getResourceHashMap(resourceID);
			HashMap resMap=new HashMap();
			resMap.put("resourceID", resourceID);
			resMap.put("viewerIP", viewerIP);
			resMap.put("computerName", resPropMap.get("NAME"));
			resMap.put("domainName", resPropMap.get("DOMAIN_NETBIOS_NAME"));
			resMap.put("userName", userName);
			
			RDSUtil.getInstance().updateOngoingMeetingsRemarks(resourceID,userName);
			
			Long customerId=CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
			String connectionIds=RDSUtil.getInstance().getRDSConnectionIdFromCache(resourceID);
			// The connection IDs are read before the viewer IP is stored; both are keyed by
			// resourceID.
			RDSUtil.getInstance().setViewerIPtoCache(resourceID, viewerIP);
			
			resMap.put("customerID", customerId);
			resMap.put("connectionID", connectionIds);
			
			RDSUtil.getInstance().setUpdateVersion();
			
			int platformType=InvDBUtil.getInstance().getOSType(resourceID);
			
			// Runs before the history and event writes, so if the counters fail, no history row
			// and no event are recorded.
			updateViewerInitCounts(platformType,viewerType);
			
			// The int viewer ID keys the history entry; the disconnect handler later passes the
			// same ID in its map to update that entry.
			RdsHistoryDetails.getInstance().addRCHistoryValues(viewerID.intValue(),resMap);
			
			// The remarks value is a message key, not display text.
			DCEventLogUtil.getInstance().addEventforRDS(EventConstant.REMOTE_CONTROL_VIEWER, userName, resMap, remarks, userName, false, customerId);
		}catch(Exception e) {
			RDS_LOGGER.log(Level.WARNING,"Exception occured while loging event for viewer connect ", e);
		}
		RDS_LOGGER.log(Level.INFO,sourceMethod+" ##################### Viewer Opened Successfully Ends #####################");
	}
	
	public static void handleViewerDisconnection(String meetingKey, Long clientId, String userName, String ipAddress,String viewerType){
		
		String sourceMethod="RDSViewerListenerImpl::viewerDisconnected";
		RDS_LOGGER.log(Level.INFO,sourceMethod+" ############### Disconnect(Closing) from Viewer Starts ############## ");
		RDS_LOGGER.log(Level.INFO," -> SystemID - "+meetingKey + " -> ViewerID - "+clientId + " -> ViewerType - "+viewerType);
		RDS_LOGGER.log(Level.INFO," -> Viewer IP : {0} -> Viewer User : {1}",new Object[]{ipAddress,userName});
		
		try{
			Integer viewerID=Integer.valueOf(String.valueOf(clientId));
			Long resourceID=RDSUtil.getInstance().getResourceIDFromMeetingKey(meetingKey);
			
			HashMap resPropMap=SoMUtil.getInstance().getResourceHashMap(resourceID);
			HashMap resMap=new HashMap();
			
			resMap.put("resourceID", resourceID);
			resMap.put("computerName", resPropMap.get("NAME"));
			resMap.put("domainName", resPropMap.get("DOMAIN_NETBIOS_NAME"));
			resMap.put("userName", userName);
			resMap.put("viewerID", viewerID);
			resMap.put("viewerType", viewerType);
			
			// The history row is updated before the termination handler runs and before the
			// version is bumped; if either of the first two fails, the version is not bumped.
			RdsHistoryDetails.getInstance().updateRCHistoryViewer(resMap);
			RDSTerminationHandler.getInstance().handleViewerDisconnectedEvent(resourceID);
			RDSUtil.getInstance().setUpdateVersion();
			
		}catch(Exception e) {
			RDS_LOGGER.log(Level.WARNING,"Exception occured while loging event for viewer connect ", e);
		}
		RDS_LOGGER.log(Level.INFO,sourceMethod+" ################# Disconnect(Closing) from Viewer Ends ###############");
	}
	
	/**
	 * Raises two usage counters, one for the OS and one for the viewer type, with a
	 * case-insensitive match on the type. Example: platformType 2 with viewerType "html5" raises
	 * Rds_Init_Mac_Os_Count and then HTML5Viewer.
	 */
	private static void updateViewerInitCounts(int platformType,String viewerType){
		
		String paramValue = null;
		
		if(platformType == 1){
			paramValue ="Rds_Init_Windows_Os_Count";
		}else if(platformType == 2){
			paramValue ="Rds_Init_Mac_Os_Count";
		}else if(platformType == 3){
			paramValue ="Rds_Init_Linux_Os_Count";
		}
		
		METrackParamManager.incrementMETrackParams(paramValue);
		
		// A null viewerType throws here, and the caller's catch ends the connect handling before
		// the history and event steps.
		if(viewerType.equalsIgnoreCase("ACTIVEX")){
			paramValue ="ActiveX";
		}else if(viewerType.equalsIgnoreCase("JAVA")){
			paramValue ="JavaViewer";
		}else if(viewerType.equalsIgnoreCase("HTML5")){
			paramValue ="HTML5Viewer";
		}
		
		METrackParamManager.incrementMETrackParams(paramValue);
	}
}
