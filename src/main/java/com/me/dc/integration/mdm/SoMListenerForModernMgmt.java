/*
 * Reacts to SoM events on computers by keeping modern management in step with them. Added and
 * managed events stage the affected Windows 10 computers through WindowsModernMgmtHandler.
 * Not-managed and deleted events unstage computers that have no mapped device and deprovision the
 * ones that do. Agent-moved events take a resource's devices out of the scope of the old branch
 * office's technicians, then add scope recomputed for that resource. Deletion also releases OSD
 * licenses by MAC address when the endpoint service is enabled. Most paths log failures instead of
 * rethrowing them.
 */
package com.me.dc.integration.mdm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.integration.mdm.windows.WindowsModernMgmtHandler;
import com.me.dc.server.uem.UEMDeviceHandler;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.mdm.server.role.RBDAUtil;
import com.me.osd.server.util.OSDDeploymentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *            Listener class for modern management resource's SoM events.
 *
 */
public class SoMListenerForModernMgmt extends AbstractSoMListenerImpl {

    /**
     * One logger is shared by every handler method, so all modern management SoM activity is
     * written to the same named log.
     */
    private Logger logger = Logger.getLogger("MDMModernMgmtLogger");

    @Override
    public void computersAdded(SoMEvent[] somEvents) {

        // Added and managed events share one staging path, so both produce the same staging
        // request.
        addOrUpdateModernMgmtResources(somEvents);
    }

    @Override
    public void computersManaged(SoMEvent[] somEvents) {

    	addOrUpdateModernMgmtResources(somEvents);
    }

    @Override
    public void computersNotManaged(SoMEvent[] somEvents) {
    	
    	// Passes RESOURCE_UNMANAGED as the handler's operation type, whereas computersDeleted
    	// passes RESOURCE_MANAGED for the same removal path.
    	removeModernMgmtResources(somEvents, ModernMgmtHandler.RESOURCE_UNMANAGED);
    }
    
    @Override
    public void computerAgentMoved(SoMEvent[] somEvents) {
    	// Reassigned for each event that carries an old branch ID, so it only ever holds that
    	// event's technicians.
    	ArrayList<Long> technicianList = null;
    	try {
			for(SoMEvent somEvent : somEvents){
				// A one-element list per event, so each moved resource is removed and re-scoped on
				// its own.
				List resourceList = new ArrayList();
			    resourceList.add(somEvent.resourceID);
				Properties prop = somEvent.resourceProperties;
				Long oldBranchId = (Long)prop.get("OLD_BRANCH_OFFICE_ID");
				// Events without OLD_BRANCH_OFFICE_ID are skipped entirely, with no removal and no
				// re-scope.
				if(oldBranchId!=null){
					technicianList = DCCoreUserHandler.getUserListForRO(oldBranchId);
					// Sized from the one-element list, so the array has exactly one slot, filled
					// with this event's resource ID.
					Long[] resourceListArray = new Long[resourceList.size()];
					resourceListArray[0] = somEvent.resourceID;
					List  deviceList = UEMDeviceHandler.getDeviceIdFromResouceId(resourceListArray);
					// When the resource has no devices, removal is skipped, but the scope
					// recomputation below still runs.
					if(deviceList.size()>0){
						try{
							Map<Long,List<Long>> technicianDeiceMap = new HashMap<Long, List<Long>>();
							for(Long techID : technicianList){
								// Every technician of the old branch is mapped to the same device
								// list, so all of them lose the same devices.
								technicianDeiceMap.put(techID, (List<Long>)deviceList);
							}
							RBDAUtil.getInstance().removeModernMgmtDevice(technicianDeiceMap);
						} catch (Exception monEx) {
							logger.log(Level.SEVERE,
									"Exception in SoMListenerForModernMgmt.computerAgentMoved - remove resource", monEx);
						}
					}
					// Runs after removal. The map is keyed by technician, then by customer, with
					// the devices as values, and it is passed to addOrUpdateModernMgmtScope with
					// TRUE.
					Map<Long, Map<Long, List<Long>>> techniciansCustomerDeviceMap = UEMDeviceHandler.getTechnicaianCustomerDeviceMapForResource(resourceList);
					RBDAUtil.getInstance().addOrUpdateModernMgmtScope(techniciansCustomerDeviceMap, Boolean.TRUE);
				}
			}
		} catch (Exception e) {
			// One catch wraps the whole loop, so an exception on one event abandons the events
			// after it.
			logger.log(Level.SEVERE, "Exception in SoMListenerForModernMgmt.computerAgentMoved", e);
		}
    	
    }
    
    /**
	 * Invoked when computers are deleted. Removes them from modern management and releases their OSD licenses.
	 */
	@Override
	public void computersDeleted(SoMEvent[] somEvents) {
		List resourceList = new ArrayList();
		for(SoMEvent somEvent : somEvents){
			resourceList.add(somEvent.resourceID);
		}
		Criteria criteria = new Criteria(Column.getColumn( "ResourceIPRel", "RESOURCE_ID"), resourceList.toArray(new Long[1]),  QueryConstants.IN);
		try{
			// removeModernMgmtResources logs its own exceptions, so license release below still
			// runs if removal fails.
			removeModernMgmtResources(somEvents, ModernMgmtHandler.RESOURCE_MANAGED);
			if(LicenseProvider.getInstance().isEndpointServiceEnabled()) {
				DataObject resDO = DataAccess.get("ResourceIPRel", criteria);
				if(!resDO.isEmpty()){
					Iterator it = resDO.getRows("ResourceIPRel");
					while (it.hasNext()) {
						Row row = (Row) it.next();
						String macAddress = (String) row.get("MAC_ADDRESS");
						// One release per ResourceIPRel row, so a computer with several rows has
						// each of their MAC addresses released.
						OSDDeploymentUtil.getInstance().releaseLicenses(macAddress);
					}
				} 
			}
		}catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception in SoMListenerForModernMgmt.computersDeleted", ex);
		}
	}
	
    /**
     * Collects the event resource IDs, so a duplicate ID is queried only once. It asks the handler
     * which of those ManagedComputer rows are modern-management compatible and stages them. Only
     * DataAccessException and JSONException are caught here.
     */
    private void addOrUpdateModernMgmtResources(SoMEvent[] somEvents) {
    	
    	Map<Long, Properties> resourceMap = new HashMap<Long, Properties>();
    	for(SoMEvent somEvent : somEvents){
    		resourceMap.put(somEvent.resourceID, somEvent.resourceProperties);
    	}
		
    	Criteria criteria = new Criteria(Column.getColumn( "ManagedComputer","RESOURCE_ID"), resourceMap.keySet().toArray(new Long[1]),  QueryConstants.IN);
    	
    	try {
    		WindowsModernMgmtHandler windowsModernMgmtHandler = new WindowsModernMgmtHandler(ModernMgmtHandler.RESOURCE_MANAGED);
			JSONObject managedComputerDetails = windowsModernMgmtHandler.getModernMgmtCompatibleResources(criteria);
			// An empty result means no compatible computer was found, so no staging request is
			// sent.
			if(managedComputerDetails.length() != 0){
				windowsModernMgmtHandler.modernMgmtCapableResourceManaged(managedComputerDetails);
			}
			
    	} catch (DataAccessException e) {
    		logger.log(Level.SEVERE, "DataAccessException in SoMListenerForModernMgmt.computersManaged/Added", e);
		} catch (JSONException e) {
			logger.log(Level.SEVERE, "JSONException in SoMListenerForModernMgmt.computersManaged/Added", e);
		}
    }
          
    /**
     * Works in two passes over the event resources. Computers with no mapped device are unstaged
     * through the handler, and computers mapped to a managed device are deprovisioned one device
     * at a time.
     */
    private void removeModernMgmtResources(SoMEvent[] somEvents, final Integer operationType) {
    	
    	Map<Long, Properties> resourceMap = new HashMap<Long, Properties>();
    	for(SoMEvent somEvent : somEvents){
    		resourceMap.put(somEvent.resourceID, somEvent.resourceProperties);
    	}
    	
		Criteria resourceIdCriteria = new Criteria(Column.getColumn( "ManagedComputer","RESOURCE_ID"), resourceMap.keySet().toArray(new Long[1]),  QueryConstants.IN);
    	
		// A DEVICE_ID of -1 selects computers that have no device mapped. These are only unstaged,
		// never deprovisioned.
		Criteria computerDeviceMappingNullCriteria = new Criteria(Column.getColumn("ComputerToDeviceMapping","DEVICE_ID"), Long.valueOf(-1l), Criteria.EQUAL);
			
    	try {
    		
    		WindowsModernMgmtHandler windowsModernMgmtHandler = new WindowsModernMgmtHandler(operationType);
			// The handler also ANDs in its Windows 10 filter, so only matching unmapped computers
			// reach the unstage call.
			JSONObject unmanagedComputerDetails = windowsModernMgmtHandler.getModernMgmtCompatibleResources(resourceIdCriteria.and(computerDeviceMappingNullCriteria));
			if(unmanagedComputerDetails.length() != 0){
				windowsModernMgmtHandler.modernMgmtCapableResourceUnmanaged(unmanagedComputerDetails);
			}
			
			// The complement of the -1 test: these computers already have a managed device, which
			// is deprovisioned instead.
			Criteria computerDeviceMappingAssignedCriteria = new Criteria(Column.getColumn("ComputerToDeviceMapping","DEVICE_ID"), Long.valueOf(-1l), Criteria.NOT_EQUAL);
			
			DataObject dao = SyMUtil.getPersistence().get("ComputerToDeviceMapping", resourceIdCriteria.and(computerDeviceMappingAssignedCriteria));
			Iterator<Row> computerToDeviceMappingRows = dao.getRows("ComputerToDeviceMapping");
			while (computerToDeviceMappingRows.hasNext()) {
				Row computerToDeviceMappingRow = computerToDeviceMappingRows.next();
				Long managedDeviceId = (Long) computerToDeviceMappingRow.get("DEVICE_ID");
				
				// A separate deprovision request is built for each mapped device, with fixed wipe
				// type and reason codes and a localized reason text.
				JSONObject deprovisionJson = new JSONObject();
				deprovisionJson.put("managedDeviceId", managedDeviceId);
				deprovisionJson.put("wipeType", 1);	
				deprovisionJson.put("wipeReason", 4);	
				deprovisionJson.put("otherReason", I18N.getMsg("mdm.db.modern_mgmt_device_removed"));
				
				ManagedDeviceHandler.getInstance().deprovisionDevice(deprovisionJson);
			}	
    		
    	} catch (DataAccessException e) {
    		logger.log(Level.SEVERE, "DataAccessException in SoMListenerForModernMgmt.computersNotManaged", e);
		} catch (JSONException e) {
			logger.log(Level.SEVERE, "JSONException in SoMListenerForModernMgmt.computersNotManaged", e);
		}catch (Exception e) {
			// Catches anything not caught above, including failures from deprovisionDevice, so the
			// caller never sees an exception from this method.
			logger.log(Level.SEVERE, "Exception in SoMListenerForModernMgmt.computersNotManaged", e);
		}
    }
    
}
