/*
 * Turns custom group events into changes to technicians' device scope through RBDAUtil. Computer
 * resource IDs are first converted to device IDs, and every technician on the group is then mapped
 * to the same device list (or the same customer-to-devices map for additions). Group creation is
 * ignored, and additions are grouped by customer through a join query before being applied.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.dc.server.uem.UEMDeviceHandler;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupListener;
import com.me.mdm.server.role.RBDAUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the technicians' modern management scope in sync with custom group changes:
 * 1. Custom group delete - the devices mapped to the group members are removed from the scope.
 * 2. Resource removal - the devices mapped to the removed resources are removed from the scope.
 * 3. New resource addition - the devices mapped to the added resources are added to the scope.
 */
public class UEMCGListernerImpl implements CustomGroupListener {

    Logger logger = Logger.getLogger(UEMCGListernerImpl.class.getName());

    @Override
    public void customGroupAdded(CustomGroupEvent cgEvent) {
    }

    @Override
    public void customGroupDeleted(CustomGroupEvent cgEvent) {
        // Both properties must be present and hold Long arrays. Otherwise the deletion is ignored.
        if (cgEvent.cgProperties.get("GroupMemberLongList") != null && cgEvent.cgProperties.get("TechnicianLongList") != null) {
            Long[] technicianIds = (Long[]) cgEvent.cgProperties.get("TechnicianLongList");
            Long[] removedResources = (Long[]) cgEvent.cgProperties.get("GroupMemberLongList");
            List<Long> devicesList = UEMDeviceHandler.getDeviceIdFromResouceId(removedResources);
            // Nothing is removed when there are no technicians or none of the removed resources
            // maps to a device.
            if (technicianIds.length > 0 && devicesList.size() > 0) {
                try {
                    List<Long> technicianList = Arrays.asList(technicianIds);
                    // Every technician shares the same device list instance as its map value.
                    Map<Long,List<Long>> technicianDeiceMap = new HashMap();
                    for(Long techID : technicianList){
                        technicianDeiceMap.put(techID, devicesList);
                    }
                    RBDAUtil.getInstance().removeModernMgmtDevice(technicianDeiceMap);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception in UEMCGListernerImpl.customGroupDeleted - remove resource", e);
                }
            }
        }
    }

    @Override
    public void customGroupModified(CustomGroupEvent cgEvent) {
        Properties cgProps = cgEvent.cgProperties;
        // The technicians are looked up once and used by both the removal and the addition branch
        // below.
        List<Long> technicianList = DCCoreUserHandler.getUserListForCG(cgEvent.customGroupID);
        // Removal runs only when the group reports removed resources and has at least one
        // technician.
        if (cgProps.get("resourcesRemoved") != null && cgProps.get("resourcesRemoved") == Boolean.TRUE && technicianList.size() > 0) {
            Long[] removedResources = (Long[]) cgProps.get("removedResourcesLongList");
            List<Long> deviceList = UEMDeviceHandler.getDeviceIdFromResouceId(removedResources);
            if (deviceList.size() > 0) {
                try {
                    Map<Long, List<Long>> technicianDeiceMap = new HashMap();
                    for (Long techID : technicianList) {
                        technicianDeiceMap.put(techID, deviceList);
                    }
                    RBDAUtil.getInstance().removeModernMgmtDevice(technicianDeiceMap);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception in UEMCGListernerImpl.customGroupModified - remove resource", e);
                }
            }
        }
        // Independent of the removal branch, so one event can both remove and add devices. With no
        // technicians, an empty map is passed on.
        if(cgProps.get("newResourceAdded") != null && cgProps.get("newResourceAdded") == Boolean.TRUE){
            Long[] addedResources = (Long[]) cgProps.get("newlyAddedResourcesLongList");
            // Computed outside the try block, but its own errors are caught inside it, and it then
            // returns whatever was gathered so far.
            Map<Long,List<Long>> customerDeviceMap = getCustomerDeviceMapping(addedResources);
            try {
                Map<Long, Map<Long,List<Long>>> techniciansCustomerDeviceMap = new HashMap();
                for (Long techID : technicianList) {
                    techniciansCustomerDeviceMap.put(techID, customerDeviceMap);
                }
                RBDAUtil.getInstance().addOrUpdateModernMgmtScope(techniciansCustomerDeviceMap, Boolean.FALSE);
            } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception in UEMCGListernerImpl.customGroupModified - newresource", ex);
            }
        }
    }

    /**
     * Groups device IDs by customer for the given computer resource IDs. The inner join to
     * Resource supplies CUSTOMER_ID, and rows whose DEVICE_ID is -1 are excluded. For example,
     * resources 10 and 11 of customer 1, mapped to devices 100 and 101, yield {1: [100, 101]}.
     */
    public Map<Long,List<Long>> getCustomerDeviceMapping(Long[] computerList) {
        Map<Long, List<Long>> customerDeviceMap = new HashMap<>();
        Connection conn = null;
        DataSet ds = null;
        try {
            SelectQuery query = new SelectQueryImpl(new Table("ComputerToDeviceMapping"));
            Join join = new Join("ComputerToDeviceMapping", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            query.addJoin(join);
            query.addSelectColumn(Column.getColumn(null, "*"));
            Criteria criteria = new Criteria(Column.getColumn("ComputerToDeviceMapping", "RESOURCE_ID"), computerList, QueryConstants.IN);
             criteria = criteria.and(new Criteria(Column.getColumn("ComputerToDeviceMapping", "DEVICE_ID"), -1, QueryConstants.NOT_EQUAL));
            query.setCriteria(criteria);
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(query, conn);
            
            while (ds.next()) {
                Long customerID = (Long) ds.getValue("CUSTOMER_ID");
                Long deviceID = (Long) ds.getValue("DEVICE_ID");
                List<Long> deviceList;
                // A new list is created the first time a customer appears; later rows append to
                // it.
                if(customerDeviceMap.containsKey(customerID)){
                    deviceList = customerDeviceMap.get(customerID);
                } else {
                    deviceList = new ArrayList();
                }
                deviceList.add(deviceID);
                customerDeviceMap.put(customerID, deviceList);
            }
        } catch (Exception e) {
            // On failure the exception is printed, and the map is returned with whatever rows were
            // read before it.
            e.printStackTrace();
        } finally {
            // The dataset is closed before its connection. A failure while closing is only logged.
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Caught exception while closing connection", e);
            }
        }
        return customerDeviceMap;
    }
}
