/*
 * Turns the device driver section of an agent's inventory JSON into pending database changes for
 * one computer, which is identified by static fields on InventoryDataPopulator.
 * populateDeviceDriverData loads the stored driver inventory, and for diff data it hands off to
 * populateDiffDeviceData, which walks the "0" (added), "1" (removed) and "2" (updated) arrays in
 * that order. Added InvComponent and InvDeviceDriver rows go into deviceAddDO, which is later
 * merged into InventoryDataPopulator.inventoryAddDO. Deletions and updates are applied to
 * deviceDO, which is merged into inventoryUpdateDO. Added and removed entries each produce a
 * history Hashtable through constructDeviceHistory, and these are returned as a list.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryDriverDataPopulator
{
    private static final String SOURCE_NAME = "InventoryDriverDataPopulator";
    private static Logger logger = Logger.getLogger("InventoryLog");

    /**
     * Working set for deletions and updates. It is reset on every diff pass, and stored driver
     * rows are merged into it only when the removed or updated arrays are non-empty.
     */
    private DataObject deviceDO = null;
    /**
     * Collects the new InvComponent and InvDeviceDriver rows built for added drivers. It is reset
     * at the start of every diff pass and read by populateDeviceDriverData after the pass.
     */
    private DataObject deviceAddDO = null;

    /**
     * Returns the history entries produced by the diff, or an empty list when isDiffData is false,
     * because only the diff path fills the list.
     */
    public List populateDeviceDriverData(JSONObject inventoryData, boolean isDiffData) throws SyMException
    {
        String sourceMethod = "populateDeviceDriverData";
        List listHistory = new ArrayList();

        try
        {
            // Stored driver inventory for the current computer and customer. Lookups, deletes and
            // updates in the diff pass are matched against it.
            DataObject deviceDriverObject = InvDBUtil.getInventoryDataInDB(InventoryDataPopulator.computerName, InventoryDataPopulator.resourceID, 
                InvObject.DEVICE_DRIVER, InventoryDataPopulator.customerID, false);
            
                if (isDiffData)
                {
                    listHistory = populateDiffDeviceData(inventoryData, deviceDriverObject);
                }
                
                //Merging the add DataObject with the new DataObject
                if (deviceAddDO != null)
                {
                    // Runs after the diff so the rows staged for added drivers reach the shared
                    // add data object. When isDiffData is false, whatever deviceAddDO already
                    // holds is merged.
                    InventoryDataPopulator.inventoryAddDO.merge(deviceAddDO);
                }
                SyMLogger.debug(logger, SOURCE_NAME, sourceMethod, "Completed populating software details...");
        }
        catch (SyMException e)
        {
            SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "SyMException occurred while populating software data : ", e);
            // Every failure, including a SyMException from below, is rewrapped with code 1001, so
            // callers see one exception type.
            throw new SyMException(1001, e);
        }
        catch (Exception e)
        {
            SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "Exception occurred while populating software data : ", e);
            throw new SyMException(1001, e);
        }
        return listHistory;
    }

    /**
     * Applies added, removed and updated entries in a fixed order. Each per-entry
     * NullPointerException is logged and skipped. A JSONException or any other exception aborts
     * the whole pass as a SyMException.
     */
    private List populateDiffDeviceData(JSONObject inventoryData, DataObject deviceDriverObject) throws SyMException
    {
        String sourceMethod = "populateDiffSWData";
        boolean isMerged = false;
        List listHistory = new ArrayList();
        // Column list for the driver class. It is passed with the entry index into createDriverRow
        // for both added and updated entries.
        ArrayList columnsList = InvDBUtil.getInstance().getInvTableColumnList(InvObject.DEVICE_DRIVER);
        deviceDO = new WritableDataObject();
        deviceAddDO = new WritableDataObject();
        try
        {
            // The driver section is keyed by the DEVICE_DRIVER class id written as a string. A
            // missing or non-object value leads to the "Data absent" branch and an empty history
            // list.
            JSONObject deviceData = inventoryData.optJSONObject(Integer.toString(InvObject.DEVICE_DRIVER));

            if (deviceData != null)
            {
                if (deviceData.has("0"))
                {
                    //Added
                    JSONArray addedDevices = deviceData.optJSONArray("0");
                    SyMLogger.debug(logger, SOURCE_NAME, sourceMethod, "Going to populate added devices");
                    // An empty added array is skipped, and so is a value that is not an array,
                    // because optJSONArray then yields null.
                    if (addedDevices != null && addedDevices.length()>0)
                    {
                        int noOfDevice = addedDevices.length();
                        for (int i = 0; i < noOfDevice; i++)
                        {
                            // Only a NullPointerException is caught here, so one bad entry does
                            // not stop the others. A getJSONObject failure on a non-object element
                            // propagates and ends the pass.
                            try
                            { 
                                JSONObject device = addedDevices.getJSONObject(i);
                                // A null or empty history result is not added. For example, three
                                // added entries where the second yields null give a two-element
                                // list.
                                Hashtable hash = addDeviceData(deviceDriverObject, device, columnsList, i);
                                if (hash != null && hash.size()>0)
                                {
                                    listHistory.add(hash);
                                }
                            }
                            catch (NullPointerException e)
                            {
                                SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "NullPointerException occurred while adding software details : ", e);
                            }
                        }
                    }
                    SyMLogger.debug(logger, SOURCE_NAME, sourceMethod, "Completed populating added softwares");
                }
                if (deviceData.has("1"))
                {
                    JSONArray removedDevices = deviceData.optJSONArray("1");
                    if (removedDevices != null)
                    {
                        int noOfDevice = removedDevices.length();
                        if (noOfDevice>0)
                        {
                            // isMerged makes sure the stored rows are merged into deviceDO once,
                            // even when both removed and updated entries are present. deleteDevice
                            // and updateDeviceData look up rows in deviceDO, so the merge must
                            // happen before either one runs.
                            if (!isMerged)
                            {
                                deviceDO.merge(deviceDriverObject);
                                isMerged = true;
                            }
						
                            //Removed
						
                            SyMLogger.debug(logger, SOURCE_NAME, sourceMethod, "Going to populate removed devices");
                            // Each removed entry deletes at most one component. When a history
                            // entry is built for it, that entry is appended.
                            for (int i = 0; i < noOfDevice; i++)
                            {
                                try
                                {
                                    JSONObject device = removedDevices.getJSONObject(i);				
                                    Hashtable hash = deleteRemovedDevice(device);
                                    if (hash != null && hash.size()>0)
                                    {
                                        listHistory.add(hash);
                                    }
                                }
                                catch (NullPointerException e)
                                {
                                    SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "NullPointerException occurred while removing device data : ", e);
                                }
                            }
                        }
                        SyMLogger.debug(logger, SOURCE_NAME, sourceMethod, "Completed removing softwares");
                    }
                }
                if (deviceData.has("2"))
                {
                    JSONArray updatedDevices = deviceData.optJSONArray("2");
                    if (updatedDevices != null && updatedDevices.length()>0)
                    {
                        // Same merge guard as the removed branch. If only updates arrive, this is
                        // where the stored rows first enter deviceDO.
                        if (!isMerged)
                        {
                            deviceDO.merge(deviceDriverObject);
                            isMerged = true;
                        }
                        
                        SyMLogger.debug(logger, SOURCE_NAME, sourceMethod, "Going to populate updated devices");
                        int noOfDevice = updatedDevices.length();
                        for (int i = 0; i < noOfDevice; i++)
                        {
                            try
                            {
                                JSONObject device = updatedDevices.getJSONObject(i);
                                // Updates change rows in place and return nothing, so no history
                                // entry is recorded for them.
                                updateDeviceData(device, columnsList, i);
                            }
                            catch (NullPointerException e)
                            {
                                SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "NullPointerException occurred while updating device data : ", e);
                            }
                        }
					
                        SyMLogger.debug(logger, SOURCE_NAME, sourceMethod, "Completed populating updated softwares");
                    }
                }
                // deviceDO was assigned above, so this merge runs whenever driver data is present.
                // With only added entries, deviceDO holds no stored rows at this point.
                if (deviceDO != null)
                {
                    //Merging the update and delete DataObject with the new DataObject
                    InventoryDataPopulator.inventoryUpdateDO.merge(deviceDO);
                }
            }
            else
            {
                SyMLogger.debug(logger, SOURCE_NAME, sourceMethod, "Data absent for software from agent");
            }
            SyMLogger.debug(logger, SOURCE_NAME, sourceMethod, "Sotware data merged to update DataObject"+ isMerged);
        }
        catch (JSONException e)
        {
            SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "JSONException occurred while populating software data : ", e);
            throw new SyMException(1001, e);
        }
        catch (DataAccessException e)
        {
            SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "DataAccessException occurred while populating software data : ", e);
            throw new SyMException(1001, e);
        }
        catch (Exception e)
        {
            SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "Exception occurred while populating software data : ", e);
            throw new SyMException(1001, e);
        }
        return listHistory;
    }
    
    /**
     * Resolves or creates the InvDevice row for an added driver, then builds its component and
     * driver rows. It returns null only for a null entry.
     */
    private Hashtable addDeviceData(DataObject deviceObject, JSONObject deviceData, ArrayList columnsList, int index) throws SyMException
    {
        String sourceMethod = "addDeviceData";
        // Marker passed to the history record. It stays 1 when an existing InvDevice row is found
        // and becomes 4 when a new one is built below.
        int operType = 1;
        try
        {
            if (deviceData == null)
            {
                return null;
            }
            String deviceName = InventoryDataHandler.getValueFromJSONObject(deviceData, InvObject.DEVICE_NAME);
            Long manufacturerId = (Long) InventoryDataHandler.getManufacturerID(deviceData, InvObject.DEVICE_DRIVER);
            Long deviceTypeId = InventoryDataHandler.getDeviceTypeId(deviceData);
            // Looks in the stored driver data first, then in staged rows, then in the database.
            // This lets a device that is already known be reused rather than duplicated.
            Row deviceRow = getDeviceRow(deviceObject, deviceName, deviceTypeId, manufacturerId, InventoryDataPopulator.customerID);
            if (deviceRow == null)
            {
                operType = 4;
                deviceRow = new Row("InvDevice");
                deviceRow.set("MANUFACTURER_ID", manufacturerId);
                deviceRow.set("DEVICE_TYPE_ID", deviceTypeId);
                deviceRow.set("DETECTED_TIME",Long.valueOf(System.currentTimeMillis()));
                // Name and customer are applied through the shared helper. Its returned row, not
                // the local one, is what the driver row's DEVICE_ID comes from.
                deviceRow = InventoryDataHandler.getDeviceRow(deviceRow, deviceName, InventoryDataPopulator.customerID);
            }
             Hashtable hash = createDeviceDriverRow(deviceRow, deviceData, columnsList,operType, index);
             return hash;
        }
        catch (SyMException e)
        {
            SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "SyMException occurred while populating software data : ", e);
            throw new SyMException(1001, e);
        }
        catch (Exception e)
        {
            SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "Exception occurred while populating software data : ", e);
            throw new SyMException(1001, e);
        }
    }

	/**
	 * Finds an InvDevice row matching name, customer, type and manufacturer, in three steps: the
	 * given data object when it is non-empty, then InventoryDataPopulator.inventoryNWAddDO, then a
	 * persistence query. It returns null when none of the three has a match.
	 */
	private static Row getDeviceRow(DataObject dobj, String strDeviceName, Long deviceTypeId, Long manufacturerId,Long custId) throws SyMException
	{
		String sourceMethod = "getDeviceRowInDO";
		try {			
                    Column deviceCol = Column.getColumn("InvDevice", "DEVICE_NAME");
                    Criteria crit = new Criteria(deviceCol, strDeviceName, QueryConstants.EQUAL, false);
                    Column custidCol = Column.getColumn("InvDevice", "CUSTOMER_ID");
                    Criteria crit1 = new Criteria(custidCol, custId, QueryConstants.EQUAL);
                    Column deviceType = Column.getColumn("InvDevice", "DEVICE_TYPE_ID");
                    Criteria crit2 = new Criteria(deviceType, deviceTypeId, QueryConstants.EQUAL, false);
                    Column manufacId = Column.getColumn("InvDevice", "MANUFACTURER_ID");
                    Criteria crit3 = new Criteria(manufacId, manufacturerId, QueryConstants.EQUAL);
                    // Only the name and customer criteria are logged, not the full four-part
                    // criteria used for matching.
                    SyMLogger.debug(logger, SOURCE_NAME, sourceMethod,"Criteria used : {0}",new Object[]{crit.and(crit1)});
                    Row deviceRow = null;
                    // A null or empty data object is skipped instead of queried. deleteDevice and
                    // updateDeviceData pass deviceDO, which is empty if no merge has happened.
                    if (dobj != null && !dobj.isEmpty()) {
                        deviceRow = dobj.getRow("InvDevice", crit.and(crit1).and(crit2).and(crit3));
                    }
                    if (deviceRow == null) {
                        deviceRow = InventoryDataPopulator.inventoryNWAddDO.getRow("InvDevice", crit.and(crit1).and(crit2).and(crit3));
                    }
                    if (deviceRow == null) {
                        // The database is queried last, and only when neither in-memory source
                        // holds the device.
                        DataObject dbdobj = SyMUtil.getPersistence().get("InvDevice", crit.and(crit1).and(crit2).and(crit3));
                        deviceRow = dbdobj.getRow("InvDevice", crit.and(crit1).and(crit2).and(crit3));
                    }
                    SyMLogger.debug(logger, SOURCE_NAME, sourceMethod, "InvDevice row : {0}", new Object[] {deviceRow});
                    return deviceRow;
                } catch (Exception ex) {
                        SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "Exception while getting InvDevice row.", ex);
                        throw new SyMException(1001, ex);
                }
	}
    
	/**
	 * Pairs a new InvComponent row with a driver row that references both the component and the
	 * device. Both go into deviceAddDO, and the result is the history entry for operType.
	 */
	private Hashtable createDeviceDriverRow(Row deviceRow, JSONObject deviceData, ArrayList columnsList, int operType, int index) throws SyMException
	{
        String sourceMethod = "createSWInsRow";
        try {
            String manufName = InventoryDataHandler.getManufacturerName(deviceData, InvObject.DEVICE_MANUFACTURER);
            String deviceType = InventoryDataHandler.geDeviceTypeName(deviceData, InvObject.DEVICE_TYPE);       
            // The component row is created first because its COMPONENT_ID becomes the driver row's
            // key link below.
            Row componentRow = InventoryDataHandler.createInvComponentRow(5);
            Row deviceDriverRow = createDriverRow(deviceData, columnsList, index);
			
            // The driver row must already exist here. Any failure in createDriverRow has been
            // thrown as a SyMException before this point.
            deviceDriverRow.set("COMPONENT_ID", componentRow.get("COMPONENT_ID"));
            deviceDriverRow.set("DEVICE_ID", deviceRow.get("DEVICE_ID"));
            deviceAddDO.addRow(componentRow);
            if(deviceDriverRow != null) {
                deviceAddDO.addRow(deviceDriverRow);
			}
                 
            return constructDeviceHistory(deviceRow, deviceDriverRow, deviceType, manufName, operType);
			
	} catch (Exception e) {
            SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "Exception occurred while populating Device Driver data : " , e);
            throw new SyMException(1001,e);
        }
    }
	
	/**
	 * Builds an InvDeviceDriver row from the JSON entry and normalizes both date fields to epoch
	 * milliseconds. The row is tied to the current computer through COMPUTER_ID.
	 */
	private static Row createDriverRow(JSONObject deviceData, ArrayList columnsList, int index) throws SyMException
	{
            String sourceMethod = "createInstalledRow";
            Row deviceDriverRow = null;
            try {
                // The entry index is passed through to the shared row builder together with the
                // column list.
                deviceDriverRow = InventoryDataHandler.createInvRowByClassID(deviceData, InvObject.DEVICE_DRIVER, columnsList, index);
                Long date = Long.valueOf(0);
                String dateStr = InventoryDataHandler.getValueFromJSONObject(deviceData, InvObject.DRIVER_DATE);
                // Numeric strings are taken as milliseconds as they are, for example
                // "1500000000000" becomes 1500000000000. Anything else is converted by
                // InvWMIDataHandler. A string that isNumber accepts but Long cannot parse, such as
                // "1.5", throws and is rewrapped below.
                if (NumberUtils.isNumber(dateStr)) {
                    date = new Long(dateStr);
		} else {
                    date = InvWMIDataHandler.convertDateToMillis(dateStr);
                }
                deviceDriverRow.set("DRIVER_DATE", date);
                
                // The same rule is applied to the installed date. The date variable is reused, so
                // the driver date value does not carry over.
                dateStr = InventoryDataHandler.getValueFromJSONObject(deviceData, InvObject.DRIVER_INSTALLED_DATE);
                if (NumberUtils.isNumber(dateStr)) {
                    date = new Long(dateStr);
		} else {
                    date = InvWMIDataHandler.convertDateToMillis(dateStr);
                }
                deviceDriverRow.set("INSTALLED_DATE", date);

                // COMPUTER_ID comes from the current resource, so every row built here belongs to
                // that one computer.
                deviceDriverRow.set("COMPUTER_ID", InventoryDataPopulator.resourceID);
			
                return deviceDriverRow;
            } catch (SyMException e) {
                SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "SyMException occurred while populating driver data : ", e);
                throw new SyMException(1001,e);
            } catch (Exception e) {
                SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "Exception occurred while populating driver data : ", e);
                throw new SyMException(1001,e);
            }
	}
	
	/**
	 * Pulls the identifying fields from a removed entry and delegates to deleteDevice. It returns
	 * null for a null entry so the caller records no history.
	 */
	private Hashtable deleteRemovedDevice(JSONObject deviceData) throws SyMException
    {
        String sourceMethod = "deleteRemovedSoftware";
        try
        {
            if (deviceData == null)
            {
                return null;
            }
            String deviceName = InventoryDataHandler.getValueFromJSONObject(deviceData, InvObject.DEVICE_NAME);
            // Resolves the manufacturer id for removal through getMaufacturerId. The add and
            // update paths use getManufacturerID instead.
            Long manufacturerId = InventoryDataHandler.getMaufacturerId(deviceData, InvObject.DEVICE_DRIVER);
            Long deviceTypeId = InventoryDataHandler.getDeviceTypeId(deviceData);
            String deviceInstanceId = InventoryDataHandler.getValueFromJSONObject(deviceData, InvObject.DEVICE_INSTANCE_ID);
            return deleteDevice(deviceName, manufacturerId, deviceTypeId, deviceInstanceId);
        }
        catch (SyMException e)
        {
            SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "SyMException occurred while deleting uninstalled software data : ", e);
            throw new SyMException(1001, e);
        }
    }

 	/**
 	 * Removes one driver component that matches both the device and the instance id from deviceDO.
 	 * It returns the removal history, or null when the device or the driver row is not found.
 	 */
 	private Hashtable deleteDevice(String deviceName, Long manufacturerId, Long deviceTypeId, String deviceInstanceId) throws SyMException
    {
        String sourceMethod = "deleteSoftware";
        Hashtable deviceRemovedTable = null;
        try
        {
            String manufName = InvDBUtil.getInstance().getManufacturerName(manufacturerId);
            String deviceType = InvDBUtil.getInstance().getDeviceTypeName(deviceTypeId); 
            // Uses deviceDO, so the device is found among stored rows first, then staged rows,
            // then the database.
            Row deviceRow = getDeviceRow(deviceDO, deviceName, deviceTypeId , manufacturerId, InventoryDataPopulator.customerID);
            if (deviceRow != null)
            {
                Long deviceID = (Long)deviceRow.get("DEVICE_ID");
                Criteria deviceCri = new Criteria(new Column("InvDeviceDriver", "DEVICE_ID"), deviceID, QueryConstants.EQUAL);
				Criteria deviceInstanceCri = new Criteria(new Column("InvDeviceDriver", "DEVICE_INSTANCE_ID"),deviceInstanceId, QueryConstants.EQUAL);
                // Driver rows are read from a clone, so the row used for history is not affected
                // by the delete on deviceDO below.
                DataObject deviceDriverDO = (DataObject) deviceDO.clone();
                Iterator deviceDriverIterator = deviceDriverDO.getRows("InvDeviceDriver", deviceCri.and(deviceInstanceCri));
                ArrayList componentIds = new ArrayList();
                while (deviceDriverIterator != null && deviceDriverIterator.hasNext())
                {
                    Row row = (Row) deviceDriverIterator.next();
                    if (row != null) {
                        componentIds.add((Long) row.get("COMPONENT_ID"));
                    }
                }
                // 0 stands for "no match". When several driver rows share the device and instance
                // id, only the first one's component is removed.
                Long componentID = 0L;
                if (componentIds.size() > 0) {
                    componentID = (Long) componentIds.get(0);
                }
                if (componentID.longValue() != 0L) {
                    Row deviceDriverRow = deviceDriverDO.getRow("InvDeviceDriver", new Criteria(Column.getColumn("InvDeviceDriver","COMPONENT_ID"), componentID, QueryConstants.EQUAL));                    
                    if(deviceDriverRow!=null)
                    {
                        // The history entry uses marker 3 and is built before the delete. If the
                        // driver row is missing, the delete still runs but null is returned.
                        deviceRemovedTable = constructDeviceHistory(deviceRow, deviceDriverRow, deviceType, manufName, 3);
                    }
                    deviceCri = new Criteria(new Column("InvComponent", "COMPONENT_ID"), componentID, QueryConstants.EQUAL);
                    // The delete is keyed by the component row's COMPONENT_ID.
                    deviceDO.deleteRows("InvComponent", deviceCri);
                    SyMLogger.debug(logger, SOURCE_NAME, sourceMethod, deviceName + " is removed from "+ InventoryDataPopulator.computerName);
                }
                else {
                     SyMLogger.debug(logger, SOURCE_NAME, sourceMethod, "Device not found in computer database" );
								}
            }
            else {
                    SyMLogger.debug(logger, SOURCE_NAME, sourceMethod, "Device not found in computer database" );
            }
            return deviceRemovedTable;
        }
        catch (SyMException e)
        {
            SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "SyMException occurred while removing removed device data : ", e);
            throw new SyMException(1001, e);
        }
        catch (DataAccessException e)
        {
            SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "DataAccessException occurred while deleting removed device data : ", e);
            throw new SyMException(1001, e);
        }
    }

	/**
	 * Overwrites the stored driver row whose DEVICE_INSTANCE_ID matches with freshly built values,
	 * keeping its COMPONENT_ID. Entries with no matching stored row are only logged.
	 */
	private void updateDeviceData(JSONObject deviceData, ArrayList columnsList, int index) throws SyMException
    {
        String sourceMethod = "updateSoftwareData";
        try
        {
            if (deviceData == null)
            {
                return;
            }
            String deviceName = InventoryDataHandler.getValueFromJSONObject(deviceData, InvObject.DEVICE_NAME);
            Long manufacturerId = (Long) InventoryDataHandler.getManufacturerID(deviceData, InvObject.DEVICE_DRIVER);
            Long deviceTypeId = InventoryDataHandler.getDeviceTypeId(deviceData);
            String deviceInstanceId = InventoryDataHandler.getValueFromJSONObject(deviceData, InvObject.DEVICE_INSTANCE_ID);
            // If the device is not found, a new InvDevice row is built the same way as for added
            // drivers, so the updated driver can point at it.
            Row deviceRow = getDeviceRow(deviceDO, deviceName, deviceTypeId, manufacturerId, InventoryDataPopulator.customerID);
            if (deviceRow == null) {
                deviceRow = new Row("InvDevice");
                deviceRow.set("MANUFACTURER_ID", manufacturerId);
                deviceRow.set("DEVICE_TYPE_ID", deviceTypeId);
                deviceRow.set("DETECTED_TIME", Long.valueOf(System.currentTimeMillis()));
                deviceRow = InventoryDataHandler.getDeviceRow(deviceRow, deviceName, InventoryDataPopulator.customerID);
            }
            if(deviceRow != null) {
                Criteria deviceInstanceCri = new Criteria(new Column("InvDeviceDriver", "DEVICE_INSTANCE_ID"),deviceInstanceId, QueryConstants.EQUAL);
                // The match uses the instance id alone, not the device id, and only the first
                // matching row is updated.
                Iterator deviceDriverIterator = deviceDO.getRows("InvDeviceDriver", deviceInstanceCri);
                if(deviceDriverIterator != null && deviceDriverIterator.hasNext())
                {
                    Row deviceDriverRow = (Row)deviceDriverIterator.next();
                    if(deviceDriverRow != null) {
                        // A new row is built so that the same column mapping and date conversion
                        // as for added drivers apply. Only its values are used afterwards.
                        Row newDeviceDriverRow = createDriverRow(deviceData, columnsList, index);
                        newDeviceDriverRow.set("COMPONENT_ID", deviceDriverRow.get("COMPONENT_ID"));
                        newDeviceDriverRow.set("DEVICE_ID", deviceRow.get("DEVICE_ID"));
                        // COMPONENT_ID is copied over from the existing row, so the component
                        // identity is kept while DEVICE_ID may move to the device resolved above.
                        deviceDriverRow.setAll(newDeviceDriverRow.getValues());
						
                        if(deviceDriverRow != null) {
                            deviceDO.updateRow(deviceDriverRow);
                        }
                        SyMLogger.debug(logger, SOURCE_NAME, sourceMethod, "successfully updated the device " + deviceName);
                    }
                } else {
                    SyMLogger.debug(logger, SOURCE_NAME, sourceMethod, "Device not found in computer database" );
                } 							
            }             
        }
        catch (SyMException e)
        {
            SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "SyMException occurred while updating device data : ", e);
            throw new SyMException(1001, e);
        }
        catch (DataAccessException e)
        {
            SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "DataAccessException occurred while updating device data : ", e);
            throw new SyMException(1001, e);
        }
    }
    
	/**
	 * Reads the driver's COMPONENT_ID and the device's DEVICE_NAME, and passes them with type,
	 * manufacturer and operation marker to InvHistoryHandler for the current computer name.
	 */
	private static Hashtable constructDeviceHistory(Row deviceRow, Row deviceDriverRow, String deviceType, String manufName, int operationType) throws SyMException
	{
		String sourceMethod = "constructDeviceHistory";
		Hashtable hash = new Hashtable();
		try
		{
			Object componentId = deviceDriverRow.get("COMPONENT_ID");
			String deviceName = (String)deviceRow.get("DEVICE_NAME");
			InvHistoryHandler historyObj = new InvHistoryHandler(InventoryDataPopulator.computerName);
			hash = historyObj.getDeviceAuditData(componentId, deviceType, manufName, deviceName, operationType);
			return hash;
		}
		catch (SyMException e)
		{
			SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "SyMException occurred while constructing device history data : ", e);
			throw new SyMException(1001, e);
		}
		catch (Exception e)
		{
			SyMLogger.error(logger, SOURCE_NAME, sourceMethod, "Exception occurred while constructing device history data : ", e);
			throw new SyMException(1001, e);
		}
	}
}
