/*
 * Keeps USB device exclusions for a secure USB policy in two forms: a per-login draft table of
 * excluded device instances or vendors, and saved relation rows that tie those devices to a secure
 * USB configuration. Draft rows in USBExcludeDeviceDetails are added, modified, deleted or reset,
 * with duplicate checks before writes. When a collection is saved, addOrUpdateUSBExcludeDevices
 * clears the configuration's relation rows and rebuilds them from the user's draft rows, creating
 * USBDeviceInstance, USBDeviceVendor and link rows on demand. recreateDraftTable goes the other
 * way and refills the current user's draft from a saved configuration. Vendor names are parsed out
 * of instance IDs with an ordered list of marker pairs, and device-type maps and lists are read
 * from USBDeviceType once and then served from the cache repository.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.persistence.cache.CacheRepository;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class USBConfigUtil {

    /**
     * Lazily set by getInstance; the class has no instance fields, so every caller shares this one
     * object only as an entry point to its methods.
     */
    public static USBConfigUtil usbConfigUtil = null;

    private USBConfigUtil() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object on later calls;
     * within this class nothing else assigns the field.
     */
    public static USBConfigUtil getInstance() {
        if (usbConfigUtil == null) {
            usbConfigUtil = new USBConfigUtil();
        }
        return usbConfigUtil;
    }

    /**
     * Shared logger name; many methods here log their inputs and results at INFO through it,
     * including whole DataObjects.
     */
    private static Logger logger = Logger.getLogger("ConfigLogger");

    /**
     * Resolves the secure USB config ID only from rows already held in configDO, with no database
     * read: the CfgDataToCollection row of the collectionId in collectionProps gives a
     * CONFIG_DATA_ID, which selects the SecureUSBConfig row. configDO must already hold both rows;
     * the method does not check for a missing one.
     */
    private Long getSecureUSBID(Properties collectionProps, DataObject configDO) throws Exception {
        logger.log(Level.INFO, "getSecureUSBID() called  ");
        Long collectionId = (Long) collectionProps.get("collectionId");
        Criteria CfgDataToCollectionCrt = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
        Row CfgDataToCollectionRow = configDO.getRow("CfgDataToCollection", CfgDataToCollectionCrt);
        Criteria tempCrt1 = new Criteria(Column.getColumn("SecureUSBConfig", "CONFIG_DATA_ID"), CfgDataToCollectionRow.get("CONFIG_DATA_ID"), QueryConstants.EQUAL);
        Row secureUSBRow = configDO.getRow("SecureUSBConfig", tempCrt1);
        Long secureUSBID = (Long) secureUSBRow.get("SECURE_USB_CONFIG_ID");
        logger.log(Level.INFO, "getSecureUSBID() End with secureUSBID  {0} ", secureUSBID);
        return secureUSBID;
    }

    /**
     * Rebuilds the saved exclusion relations of each secure USB configuration in the configDOList
     * of collectionProps from the draft rows of the login in userID. For each such configuration
     * it deletes the old instance and vendor relation rows, turns every draft row into an instance
     * relation or a vendor relation, and writes all new relation rows in one update.
     * Configurations of any other type are left untouched.
     */
    public void addOrUpdateUSBExcludeDevices(Properties collectionProps) throws Exception {
        logger.log(Level.INFO, "addOrUpdateUSBExcludeDevices() called  ");
        List configDOList = (List) collectionProps.get("configDOList");
        for (int i = 0; i < configDOList.size(); i++) {
            DataObject configDO = (DataObject) configDOList.get(i);
            // Each DataObject in the list describes one configuration; its ConfigData row carries
            // the CONFIG_ID that selects the configuration type.
            Row configDataRow = configDO.getRow("ConfigData");
            Integer configID = (Integer) configDataRow.get("CONFIG_ID");
            // 171 is the secure USB policy configuration
            if (configID.intValue() == ConfigConstants.SECURE_USB) {
                Long secureUSBID = getSecureUSBID(collectionProps, configDO);

                // Both relation tables are cleared for this config before rebuilding, so devices
                // removed from the draft since the last save do not keep relations to it.
                Criteria secureUSBIDCrteria1 = new Criteria(Column.getColumn("USBDevicePolicyConfigRel", "SECURE_USB_CONFIG_ID"), secureUSBID, QueryConstants.EQUAL);
                SyMUtil.getPersistence().delete(secureUSBIDCrteria1);

                Criteria secureUSBIDCrteria2 = new Criteria(Column.getColumn("USBVendorPolicyConfigRel", "SECURE_USB_CONFIG_ID"), secureUSBID, QueryConstants.EQUAL);
                SyMUtil.getPersistence().delete(secureUSBIDCrteria2);

                // The draft is read per login, so only exclusions prepared by the user in userID
                // are applied; an empty draft leaves this configuration with no exclusion
                // relations after the deletes above.
                Long userID = (Long) collectionProps.get("userID");

                Criteria userCrteria = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "LOGIN_ID"), userID, QueryConstants.EQUAL);

                DataObject excludeDeviceDO = SyMUtil.getPersistence().get("USBExcludeDeviceDetails", userCrteria);

                if (!excludeDeviceDO.isEmpty()) {
                    // Maps the draft's DEVICENAME values to RESOURCE_TYPE_ID; served from the
                    // cache after the first load.
                    Map usbDeviceTypeMap = getUSBDevicesMap();
                    Iterator itr = excludeDeviceDO.getRows("USBExcludeDeviceDetails");
                    // Fresh DataObject that collects only the new relation rows, so the single
                    // update below writes just these rows and not the whole configDO.
                    DataObject collectionToExcludeDevcieDO = SyMUtil.getPersistence().constructDataObject();
                    // The customer ID comes from the collection's CollnToCustomerRel row in
                    // configDO and scopes the instance and vendor rows looked up or created for
                    // each draft row.
                    Long customerID = (Long) configDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
                    while (itr.hasNext()) {
                        Row excluedDeviceRow = (Row) itr.next();

                        Boolean isDeviceInstance = (Boolean) excluedDeviceRow.get("IS_DEVICE_INSTANCE");
                        String deviceInstance = (String) excluedDeviceRow.get("DEVICE_INSTANCE_ID");
                        String resourceName = (String) excluedDeviceRow.get("DEVICENAME");
                        Integer encryptCriteria = (Integer) excluedDeviceRow.get("ENCRYPT_OPTION");
                        Integer resourceTypeID = (Integer) usbDeviceTypeMap.get(resourceName);
                        // IS_DEVICE_INSTANCE true means the draft row excludes one specific device
                        // instance; false means it excludes the vendor parsed from
                        // DEVICE_INSTANCE_ID, which also needs a vendor row and an
                        // instance-to-vendor link.
                        if (isDeviceInstance) {
                            updateDeviceInstanceDetails(configDO, collectionToExcludeDevcieDO, secureUSBID, deviceInstance, resourceTypeID, customerID, encryptCriteria);
                        } else {
                            updateDeviceVendorAndInstanceDetails(configDO, collectionToExcludeDevcieDO, secureUSBID, deviceInstance, resourceTypeID, customerID, encryptCriteria);
                        }
                    }
                    // Persists every relation row gathered in the loop in one call, after all
                    // draft rows have been turned into rows.
                    SyMUtil.getPersistence().update(collectionToExcludeDevcieDO);
                }

            }
        }
        logger.log(Level.INFO, "addOrUpdateUSBExcludeDevices() End **  ");
    }

    /**
     * Ensures a USBDeviceInstance row exists for the instance ID, resource type and customer, then
     * builds a USBDevicePolicyConfigRel row linking that device to secureUSBID with the draft's
     * encryption option. The duplicate check compares against the rows already collected for this
     * save, so two draft rows resolving to the same device and option give one relation row.
     */
    private void updateDeviceInstanceDetails(DataObject configDO, DataObject collectionToExcludeDevcieDO, Long secureUSBID, String deviceInstanceID, Integer resourceTypeID, Long customerID, Integer encryptCriteria) throws Exception {
        logger.log(Level.INFO, "updateDeviceInstanceDetails() deviceInstanceID : {0} ", new Object[]{deviceInstanceID});
        // This call can insert a USBDeviceInstance row into the database immediately, before the
        // caller persists the relation rows.
        Row usbDeviceRow = addOrUpdateDeviceInstanceIDRow(deviceInstanceID, resourceTypeID, customerID);
        Row usbDevicePolicyConfigRelRow = new Row("USBDevicePolicyConfigRel");
        usbDevicePolicyConfigRelRow.set("USB_DEVICE_ID", usbDeviceRow.get("USB_DEVICE_ID"));
        usbDevicePolicyConfigRelRow.set("SECURE_USB_CONFIG_ID", secureUSBID);
        usbDevicePolicyConfigRelRow.set("ENCRYPT_OPTION", encryptCriteria);
        //Add in collectionToExcludeDevcieDO if already not added
        if (collectionToExcludeDevcieDO.getRow("USBDevicePolicyConfigRel", usbDevicePolicyConfigRelRow) == null) {
            collectionToExcludeDevcieDO.addRow(usbDevicePolicyConfigRelRow);
        }
        // The instance and relation rows are also added to configDO, so the caller's configuration
        // object carries them as well as the collecting DataObject.
        configDO.addRow(usbDeviceRow);
        configDO.addRow(usbDevicePolicyConfigRelRow);
    }

    /**
     * Inserts a USBDeviceInsToVendor row linking the instance to the vendor only when that exact
     * pair is not stored yet, so repeated saves of the same vendor exclusion keep a single link.
     * Both rows must already carry their IDs, since the pair is matched on USB_DEVICE_ID and
     * USB_DEVICE_VENDOR_ID.
     */
    private void addOrUpdateUsbDeviceToVendorRow(Row usbDeviceRow, Row usbDeviceVendorRow) throws Exception {
        Criteria deviceInstanceIDCriteria = new Criteria(Column.getColumn("USBDeviceInsToVendor", "USB_DEVICE_ID"), usbDeviceRow.get("USB_DEVICE_ID"), QueryConstants.EQUAL);
        Criteria customerIDCriteria = new Criteria(Column.getColumn("USBDeviceInsToVendor", "USB_DEVICE_VENDOR_ID"), usbDeviceVendorRow.get("USB_DEVICE_VENDOR_ID"), QueryConstants.EQUAL);
        Criteria criteria = deviceInstanceIDCriteria.and(customerIDCriteria);
        DataObject data = SyMUtil.getPersistence().get("USBDeviceInsToVendor", criteria);
        if (data.isEmpty()) {
            Row usbDeviceToVendorRow = new Row("USBDeviceInsToVendor");
            usbDeviceToVendorRow.set("USB_DEVICE_ID", usbDeviceRow.get("USB_DEVICE_ID"));
            usbDeviceToVendorRow.set("USB_DEVICE_VENDOR_ID", usbDeviceVendorRow.get("USB_DEVICE_VENDOR_ID"));
            data.addRow(usbDeviceToVendorRow);
            SyMUtil.getPersistence().update(data);
        }
        logger.log(Level.INFO, "addOrUpdateUsbDeviceToVendorRow() data : {0} ", new Object[]{data});
    }

    /**
     * If the device is vendor and instance ID both in single then this method
     * is used for adding vendor in USBDeviceVendor, instance in USBDeviceInstance and mapping of vendor policy with collection
     *
     * @throws java.lang.Exception
     */
    private void updateDeviceVendorAndInstanceDetails(DataObject configDO, DataObject collectionToExcludeDevcieDO, Long secureUSBID, String deviceInstanceID, Integer resourceTypeID, Long customerID, Integer encryptCriteria) throws Exception {
        logger.log(Level.INFO, "updateDeviceVendorAndInstanceDetails() Start deviceInstanceID {0} , resourceTypeID {1} , customerID : {2} ", new Object[]{deviceInstanceID, resourceTypeID, customerID});
        // Same instance lookup-or-insert as for instance exclusions; a vendor exclusion still
        // records the concrete instance it was taken from.
        Row usbDeviceRow = addOrUpdateDeviceInstanceIDRow(deviceInstanceID, resourceTypeID, customerID);
        // The vendor name is parsed from the instance ID with the ordered marker pairs of
        // getParsingPatterns.
        String vendorName = getVendorName(deviceInstanceID);
        // Looks up or creates the vendor row keyed by that name, resource type and customer, so
        // instances of one vendor and type for one customer share a single USBDeviceVendor row.
        Row usbDeviceVendorRow = addOrUpdateDeviceVendorRow(vendorName, resourceTypeID, customerID);
        //Add Relation Between Instance and vendor
        addOrUpdateUsbDeviceToVendorRow(usbDeviceRow, usbDeviceVendorRow);
        // The row built here belongs to USBVendorPolicyConfigRel and records both the vendor and
        // the originating instance against secureUSBID with the encryption option.
        Row usbDevicePolicyConfigRelRow = new Row("USBVendorPolicyConfigRel");
        usbDevicePolicyConfigRelRow.set("USB_DEVICE_ID", usbDeviceRow.get("USB_DEVICE_ID"));
        usbDevicePolicyConfigRelRow.set("USB_DEVICE_VENDOR_ID", usbDeviceVendorRow.get("USB_DEVICE_VENDOR_ID"));
        usbDevicePolicyConfigRelRow.set("SECURE_USB_CONFIG_ID", secureUSBID);
        usbDevicePolicyConfigRelRow.set("ENCRYPT_OPTION", encryptCriteria);
        if (collectionToExcludeDevcieDO.getRow("USBVendorPolicyConfigRel", usbDevicePolicyConfigRelRow) == null) {
            collectionToExcludeDevcieDO.addRow(usbDevicePolicyConfigRelRow);
        }
        // All three rows are mirrored into configDO, as in the instance-only path.
        configDO.addRow(usbDeviceRow);
        configDO.addRow(usbDeviceVendorRow);
        configDO.addRow(usbDevicePolicyConfigRelRow);
        logger.log(Level.INFO, "updateDeviceVendorAndInstanceDetails() End  *** ");
    }

    /**
     * Finds the USBDeviceVendor row whose DEVICE_VENDOR_NAME equals the first argument (the caller
     * passes a parsed vendor name) for the given customer and resource type, inserting a new row
     * when none exists.
     */
    private Row addOrUpdateDeviceVendorRow(String deviceInstanceID, Integer resourceTypeID, Long customerID) throws Exception {
        logger.log(Level.INFO, "addOrUpdateDeviceVendorRow() Start deviceInstanceID {0} , resourceTypeID {1} , customerID : {2} ", new Object[]{deviceInstanceID, resourceTypeID, customerID});
        Criteria deviceInstanceIDCriteria = new Criteria(Column.getColumn("USBDeviceVendor", "DEVICE_VENDOR_NAME"), deviceInstanceID, QueryConstants.EQUAL);
        Criteria customerIDCriteria = new Criteria(Column.getColumn("USBDeviceVendor", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        Criteria resourceTypeCriteria = new Criteria(Column.getColumn("USBDeviceVendor", "RESOURCE_TYPE_ID"), resourceTypeID, QueryConstants.EQUAL);
        Criteria criteria = deviceInstanceIDCriteria.and(customerIDCriteria).and(resourceTypeCriteria);
        DataObject data = SyMUtil.getPersistence().get("USBDeviceVendor", criteria);
        Row usbDeviceVendorRow;
        // The new row is inserted right away with add, because the caller reads
        // USB_DEVICE_VENDOR_ID from the returned row for the link and relation rows.
        if (data.isEmpty()) {
            usbDeviceVendorRow = new Row("USBDeviceVendor");
            usbDeviceVendorRow.set("DEVICE_VENDOR_NAME", deviceInstanceID);
            usbDeviceVendorRow.set("RESOURCE_TYPE_ID", resourceTypeID);
            usbDeviceVendorRow.set("CUSTOMER_ID", customerID);
            data.addRow(usbDeviceVendorRow);
            SyMUtil.getPersistence().add(data);
        } else {
            usbDeviceVendorRow = data.getRow("USBDeviceVendor");
        }
        logger.log(Level.INFO, "addOrUpdateDeviceInstanceIDRow() Start deviceInstanceID {0} , resourceTypeID {1} , customerID : {2} Final Vendor Row {3}  ", new Object[]{deviceInstanceID, resourceTypeID, customerID, usbDeviceVendorRow});
        return usbDeviceVendorRow;
    }

    /**
     * Lookup-or-insert for USBDeviceInstance keyed by instance ID, customer and resource type; the
     * same instance ID under another customer or type gets its own row. Inserts go to the database
     * at once, and callers copy the returned row's USB_DEVICE_ID into relation rows.
     */
    private Row addOrUpdateDeviceInstanceIDRow(String deviceInstanceID, Integer resourceTypeID, Long customerID) throws Exception {
        logger.log(Level.INFO, "addOrUpdateDeviceInstanceIDRow() Start deviceInstanceID {0} , resourceTypeID {1} , customerID : {2} ", new Object[]{deviceInstanceID, resourceTypeID, customerID});
        Criteria deviceInstanceIDCriteria = new Criteria(Column.getColumn("USBDeviceInstance", "DEVICE_INSTANCE_ID"), deviceInstanceID, QueryConstants.EQUAL);
        Criteria customerIDCriteria = new Criteria(Column.getColumn("USBDeviceInstance", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        Criteria resourceTypeIdCri = new Criteria(Column.getColumn("USBDeviceInstance", "RESOURCE_TYPE_ID"), resourceTypeID, QueryConstants.EQUAL);
        Criteria criteria = deviceInstanceIDCriteria.and(customerIDCriteria).and(resourceTypeIdCri);
        DataObject data = SyMUtil.getPersistence().get("USBDeviceInstance", criteria);
        Row usbDeviceRow;
        if (data.isEmpty()) {
            usbDeviceRow = new Row("USBDeviceInstance");
            usbDeviceRow.set("DEVICE_INSTANCE_ID", deviceInstanceID);
            usbDeviceRow.set("RESOURCE_TYPE_ID", resourceTypeID);
            usbDeviceRow.set("CUSTOMER_ID", customerID);
            data.addRow(usbDeviceRow);
            SyMUtil.getPersistence().add(data);
        } else {
            usbDeviceRow = data.getRow("USBDeviceInstance");
        }
        logger.log(Level.INFO, "addOrUpdateDeviceInstanceIDRow() Start deviceInstanceID {0} , resourceTypeID {1} , customerID : {2} Final Row {3}  ", new Object[]{deviceInstanceID, resourceTypeID, customerID, usbDeviceRow});
        return usbDeviceRow;
    }

    /**
     * Returns DEVICENAME to RESOURCE_TYPE_ID for all USBDeviceType rows, built on a cache miss and
     * stored under USB_DEVICES_MAP; a cache hit returns without a database read. The LinkedHashMap
     * keeps the order rows were read, and if two rows share a DEVICENAME the later row's type ID
     * wins.
     */
    public Map getUSBDevicesMap() throws Exception {
        CacheRepository repository = CacheManager.getCacheRepository();
        Map obj = (Map) repository.getFromCache("USB_DEVICES_MAP");
        if (obj != null) {
            logger.log(Level.INFO, "getUSBDevicesMap() is already available in cache memory ");
            return obj;
        }
        Map<String, Integer> usbDeviceTypeMap = new LinkedHashMap<String, Integer>();
        DataObject usbDeviceTypeDO = SyMUtil.getPersistence().get("USBDeviceType", (Criteria) null);
        Iterator itr = usbDeviceTypeDO.getRows("USBDeviceType");
        while (itr.hasNext()) {
            Row deviceRow = (Row) itr.next();
            usbDeviceTypeMap.put((String) deviceRow.get("DEVICENAME"), (Integer) deviceRow.get("RESOURCE_TYPE_ID"));
        }
        // USBDeviceType is passed to addToCache as the table this entry is built from.
        ArrayList affectedTableList = new ArrayList();
        affectedTableList.add("USBDeviceType");
        repository.addToCache("USB_DEVICES_MAP", usbDeviceTypeMap, affectedTableList);
        logger.log(Level.INFO, "getUSBDevicesMap() usbDeviceTypeMap {0}  ", new Object[]{usbDeviceTypeMap});
        return usbDeviceTypeMap;
    }

    /**
     * Same build-and-cache flow as getUSBDevicesMap, but keyed by the localized DEVICENAME_I18N
     * column and stored under its own cache key, so the two maps do not overwrite each other.
     */
    public Map getLocaliseUSBDevicesMap() throws Exception {
        CacheRepository repository = CacheManager.getCacheRepository();
        Map obj = (Map) repository.getFromCache("USB_I18N_DEVICES_MAP");
        if (obj != null) {
            logger.log(Level.INFO, "getUSBDevicesMap() is already available in cache memory ");
            return obj;
        }
        Map<String, Integer> usbDeviceTypeMap = new LinkedHashMap<String, Integer>();
        DataObject usbDeviceTypeDO = SyMUtil.getPersistence().get("USBDeviceType", (Criteria) null);
        Iterator itr = usbDeviceTypeDO.getRows("USBDeviceType");
        while (itr.hasNext()) {
            Row deviceRow = (Row) itr.next();
            usbDeviceTypeMap.put((String) deviceRow.get("DEVICENAME_I18N"), (Integer) deviceRow.get("RESOURCE_TYPE_ID"));
        }
        ArrayList affectedTableList = new ArrayList();
        affectedTableList.add("USBDeviceType");
        repository.addToCache("USB_I18N_DEVICES_MAP", usbDeviceTypeMap, affectedTableList);
        logger.log(Level.INFO, "getUSBDevicesMap() usbDeviceTypeMap {0}  ", new Object[]{usbDeviceTypeMap});
        return usbDeviceTypeMap;
    }

    /**
     * True when any parsing pattern yields a vendor name; a null ID, or one containing none of the
     * start markers, gives false.
     */
    public boolean isValidVendorInstanceID(String deviceInstanceID) {
        String vendorName = getVendorName(deviceInstanceID);
        if (vendorName != null) {
            return true;
        }
        return false;
    }

    /**
     * Tries each start/end marker pair in the order getParsingPatterns inserts them and returns
     * the first non-null result, or null if none matches. For a made-up ID USB\VID_ABCD&PID_0001,
     * VEN_ is absent and gives null, then VID_ with & gives ABCD and the later pairs are not
     * tried.
     */
    public String getVendorName(String deviceInstanceID) {
        Map<String, String> map = getParsingPatterns();
        Iterator itr = map.entrySet().iterator();
        String vendorName = null;
        while (itr.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry) itr.next();
            vendorName = getVendorName(deviceInstanceID, entry.getKey(), entry.getValue());
            if (vendorName != null) {
                break;
            }
        }
        logger.log(Level.INFO, "getVendorName() deviceInstanceID {0} vendor Name {1} ", new Object[]{deviceInstanceID, vendorName});
        return vendorName;
    }

    /**
     * Start marker to end marker, in a LinkedHashMap so that VEN_, VID_, CDROM, DISK is also the
     * order getVendorName tries them. A new map is built on each call.
     */
    private static Map getParsingPatterns() {
        Map<String, String> map = new LinkedHashMap();
        map.put("VEN_", "&");
        map.put("VID_", "&");
        map.put("CDROM", "_");
        map.put("DISK", "_");
        return map;
    }

    /**
     * Takes the text between the first occurrence of startingStr and the next endString. Both
     * markers are passed to String.split and so read as regular expressions; the current ones
     * contain no special characters. Any exception, such as from a null deviceInstanceID, is
     * printed and turned into null, so callers see a failed parse and a missing ID alike.
     */
    private String getVendorName(String deviceInstanceID, String startingStr, String endString) {
        try {
            String[] baseString = deviceInstanceID.split(startingStr);
            // Fewer than two pieces means the start marker is absent, or nothing follows its only
            // occurrence, since split drops trailing empty strings.
            if (baseString.length < 2) {
                return null;
            }
            // Only the piece before the first endString is kept, and without an endString the
            // whole remainder is returned; with VEN_ and &, XVEN_ABC&1 and XVEN_ABC both give ABC.
            // A remainder made only of end markers splits to an empty array, and the index error
            // is caught below.
            String[] finalString = baseString[1].split(endString);
            String vendorName = finalString[0];
            logger.log(Level.INFO, "getDeviceID() deviceInstanceID {0} start index staring {1} End Index staring {2} vendor Name {3} ", new Object[]{deviceInstanceID, startingStr, endString, vendorName});
            return vendorName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resource type ID for a device type name from the cached map, or null for a name not in it.
     */
    public Integer getDeviceID(String deviceName) throws Exception {
        Map usbDeviceTypeMap = getUSBDevicesMap();
        logger.log(Level.INFO, "getDeviceID() deviceName {0} usbDeviceTypeMap {1}  ", new Object[]{deviceName, usbDeviceTypeMap});
        return (Integer) usbDeviceTypeMap.get(deviceName);
    }

    /**
     * Adds draft rows for a selection of stored devices: usbDeviceID holds USB_DEVICE_ID values
     * and deviceIDtoExcludeTypeMap maps each, as a string, to instance or vendor. The
     * USBDeviceInstance rows are loaded with left joins to their vendor links, and each becomes a
     * draft row through the five-argument overload; a vendor already in the draft for the same
     * resource type is skipped and only recorded in alreadyAddedVendor.
     */
    public void addOrUpdateDeviceInstaceID(String deviceName, String[] usbDeviceID, Map deviceIDtoExcludeTypeMap, Long loginID, Integer encryptionCriteria) throws Exception {
        List usbDeviceIDs = new ArrayList();
        for (int i = 0; i < usbDeviceID.length; i++) {
            usbDeviceIDs.add(usbDeviceID[i]);
        }
        logger.log(Level.INFO, "addOrUpdateDeviceInstaceID() deviceName {0} usbDeviceIDs {1} deviceIDtoExcludeTypeMap {2} ", new Object[]{deviceName, usbDeviceIDs, deviceIDtoExcludeTypeMap});
        Map alreadyAddedVendor = new Hashtable();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("USBDeviceInstance"));
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        // One IN query over all requested IDs; IDs with no USBDeviceInstance row are simply absent
        // from the result.
        Criteria crit = new Criteria(Column.getColumn("USBDeviceInstance", "USB_DEVICE_ID"), usbDeviceIDs.toArray(), QueryConstants.IN);
        selectQuery.setCriteria(crit);
        selectQuery.addJoin(new Join("USBDeviceInstance", "USBDeviceInsToVendor", new String[]{"USB_DEVICE_ID"}, new String[]{"USB_DEVICE_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("USBDeviceInsToVendor", "USBDeviceVendor", new String[]{"USB_DEVICE_VENDOR_ID"}, new String[]{"USB_DEVICE_VENDOR_ID"}, Join.LEFT_JOIN));
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        logger.log(Level.INFO, "addOrUpdateDeviceInstaceID() deviceName {0} usbDeviceIDs {1} deviceIDtoExcludeTypeMap {2} dataObject {3} ", new Object[]{deviceName, usbDeviceIDs, deviceIDtoExcludeTypeMap, dataObject});
        boolean isAlreadyExist = false;
        Iterator itr = dataObject.getRows("USBDeviceInstance");
        while (itr.hasNext()) {
            Row usbDeviceInstanceRow = (Row) itr.next();
            String deviceInsID = (String) usbDeviceInstanceRow.get("DEVICE_INSTANCE_ID");
            // The map is keyed by strings, so the row's USB_DEVICE_ID is turned into its string
            // form before the lookup.
            String excludeType = (String) deviceIDtoExcludeTypeMap.get("" + usbDeviceInstanceRow.get("USB_DEVICE_ID"));
            // Any value other than instance, ignoring case, is handled as a vendor exclusion.
            if (excludeType.equalsIgnoreCase("instance")) {
                addOrUpdateDeviceInstaceID(deviceName, deviceInsID, excludeType, loginID, encryptionCriteria);
            } else {
                Integer resourceType = getDeviceID(deviceName);
                String vendorName = getInstance().getVendorName(deviceInsID);
                // Passing -1 means no draft row is left out of the check, so an existing draft row
                // with this vendor name and resource type counts as already added; the check does
                // not filter by login.
                boolean isAlreadyAdded = getInstance().isDeviceInstanceAlreadyAdded(vendorName, "-1", resourceType);
                if (!isAlreadyAdded) {
                    addOrUpdateDeviceInstaceID(deviceName, deviceInsID, excludeType, loginID, encryptionCriteria);
                } else {
                    // Skipped vendors are gathered only for the log line below; the caller gets no
                    // report of them.
                    alreadyAddedVendor.put(vendorName, vendorName);
                }
            }
        }
        logger.log(Level.INFO, "addOrUpdateDeviceInstaceID() alreadyAddedVendor  {0} ", alreadyAddedVendor);

    }

    /**
     * Inserts one draft row unless a row with the same DEVICE_INSTANCE_ID, LOGIN_ID and
     * RESOURCE_TYPE_ID already exists. Returns true when it already existed and nothing was
     * written, false after inserting. The resource type is derived from deviceName through the
     * cached device map.
     */
    public boolean addOrUpdateDeviceInstaceID(String deviceName, String deviceInsID, String excludeType, Long loginID, Integer encryptionCriteria) throws Exception {
        Integer deviceID = getDeviceID(deviceName);
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("USBExcludeDeviceDetails"));
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        Criteria deviceInsCriteria = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "DEVICE_INSTANCE_ID"), deviceInsID, QueryConstants.EQUAL);
        Criteria userIDCriteria = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
        Criteria resourceTypeCriteria = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "RESOURCE_TYPE_ID"), deviceID, QueryConstants.EQUAL);
        deviceInsCriteria = deviceInsCriteria.and(userIDCriteria).and(resourceTypeCriteria);
        selectQuery.setCriteria(deviceInsCriteria);
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        logger.log(Level.INFO, "addOrUpdateDeviceInstaceID() DataObject  {0} ", dataObject);
        boolean isAlreadyExist = false;
        if (dataObject.size("USBExcludeDeviceDetails") <= 0) {
            Row draftTable = new Row("USBExcludeDeviceDetails");
            draftTable.set("DEVICENAME", deviceName);
            draftTable.set("RESOURCE_TYPE_ID", deviceID);
            draftTable.set("DEVICE_INSTANCE_ID", deviceInsID);
            draftTable.set("ENCRYPT_OPTION", encryptionCriteria);
            // Only a vendor exclusion sets IS_DEVICE_INSTANCE, to false, and stores the parsed
            // vendor name; any other excludeType, including null, stores -- as VENDOR_NAME and
            // leaves IS_DEVICE_INSTANCE unset here.
            if (excludeType != null && excludeType.equalsIgnoreCase("vendor")) {
                draftTable.set("IS_DEVICE_INSTANCE", false);
                String vendorName = getInstance().getVendorName(deviceInsID);
                draftTable.set("VENDOR_NAME", vendorName);
            } else {
                draftTable.set("VENDOR_NAME", "--");
            }
            draftTable.set("LOGIN_ID", loginID);
            dataObject.addRow(draftTable);
            // update writes the one new row added to the fetched, empty DataObject.
            SyMUtil.getPersistence().update(dataObject);
        } else {
            isAlreadyExist = true;
        }
        logger.log(Level.INFO, "addOrUpdateDeviceInstaceID() Final Staus {0} ", isAlreadyExist);
        return isAlreadyExist;
    }

    /**
     * Edits the draft row whose ID is id. If no other row of this login has the same DEVICENAME
     * and new DEVICE_INSTANCE_ID, the row gets the new instance ID, exclude flag, vendor name and
     * encryption option. Otherwise an update is issued only when excludeType, the instance ID or
     * the encryption option changed; on that path oldExcludeType, deviceInsID and encryptCriteria
     * must be non-null. Returns whether an update query was issued.
     */
    public boolean modifyDeviceInstaceID(String deviceName, String deviceInsID, String excludeType, Long loginID, String oldDeviceInstanceID, String oldExcludeType, String id, Integer encryptCriteria, Integer oldEncryptCriteria) throws Exception {

        Criteria deviceInsCriteria = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "DEVICE_INSTANCE_ID"), deviceInsID, QueryConstants.EQUAL);
        Criteria deviceNameCriteria = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "DEVICENAME"), deviceName, QueryConstants.EQUAL);
        Criteria loginIDCriteria = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
        // NOT_EQUAL on ID keeps the row being edited from counting as its own duplicate.
        Criteria idCriteria = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "ID"), id, QueryConstants.NOT_EQUAL);
        Criteria criteria = deviceNameCriteria.and(deviceInsCriteria).and(loginIDCriteria).and(idCriteria);
        DataObject dataObject = SyMUtil.getPersistence().get("USBExcludeDeviceDetails", criteria);
        logger.log(Level.INFO, "modifyDeviceInstaceID() USBExcludeDeviceDetails DataObject {0} ", dataObject);
        boolean isSucessfullyModified = false;
        if (dataObject.size("USBExcludeDeviceDetails") <= 0) {
            UpdateQuery query = new UpdateQueryImpl("USBExcludeDeviceDetails");
            Criteria deviceIDCriteria = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "ID"), id, QueryConstants.EQUAL);
            query.setCriteria(deviceIDCriteria);
            query.setUpdateColumn("DEVICE_INSTANCE_ID", deviceInsID);
            if (excludeType != null && excludeType.equalsIgnoreCase("vendor")) {
                query.setUpdateColumn("IS_DEVICE_INSTANCE", false);
                String vendorName = getInstance().getVendorName(deviceInsID);
                query.setUpdateColumn("VENDOR_NAME", vendorName);
            } else {
                query.setUpdateColumn("IS_DEVICE_INSTANCE", true);
                query.setUpdateColumn("VENDOR_NAME", "--");
            }
            query.setUpdateColumn("ENCRYPT_OPTION", encryptCriteria);
            // Issued as a single UpdateQuery on the row's ID, without loading the row first.
            SyMUtil.getPersistence().update(query);
            isSucessfullyModified = true;
        } else if (!oldExcludeType.equals(excludeType) || !deviceInsID.equals(oldDeviceInstanceID) || !encryptCriteria.equals(oldEncryptCriteria)) {
            UpdateQuery query = new UpdateQueryImpl("USBExcludeDeviceDetails");
            Criteria oldDeviceInsCriteria = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "ID"), id, QueryConstants.EQUAL);
            // These criteria also require the row to already hold deviceInsID for this login, so
            // this branch changes only the exclude flag and encryption option, never the instance
            // ID or VENDOR_NAME.
            criteria = oldDeviceInsCriteria.and(deviceInsCriteria).and(loginIDCriteria);
            query.setCriteria(criteria);
            if (excludeType != null && excludeType.equalsIgnoreCase("vendor")) {
                query.setUpdateColumn("IS_DEVICE_INSTANCE", false);
            } else {
                query.setUpdateColumn("IS_DEVICE_INSTANCE", true);
            }
            query.setUpdateColumn("ENCRYPT_OPTION", encryptCriteria);
            SyMUtil.getPersistence().update(query);
            isSucessfullyModified = true;
        }
        logger.log(Level.INFO, "modifyDeviceInstaceID() Status {0} ", isSucessfullyModified);
        return isSucessfullyModified;
    }

    /**
     * Deletes the draft row with this ID and returns true whether or not a row matched; database
     * errors propagate as exceptions.
     */
    public boolean deleteDeviceInstaceID(String id) throws Exception {
        Criteria deviceInsCriteria = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "ID"), id, QueryConstants.EQUAL);
        SyMUtil.getPersistence().delete(deviceInsCriteria);
        return true;
    }

    /**
     * Doubles each backslash, so USB\VID becomes USB\\VID; a null argument is returned as null.
     */
    public String replaceEscapeChar(String deviceInsID) {
        logger.log(Level.INFO, "replaceEscapeChar() Befor Replace String {0} ", deviceInsID);
        if (deviceInsID != null) {
            deviceInsID = deviceInsID.replace("\\", "\\\\");
        }
        logger.log(Level.INFO, "replaceEscapeChar() Final   String {0} ", deviceInsID);
        return deviceInsID;
    }

    /**
     * Replaces the current user's draft with the exclusions saved in the SecureUSBConfig of
     * configDataID: the draft is cleared, then one query with aliased left joins loads the
     * instance relations and vendor relations with their device types. Each instance-relation
     * device becomes an instance draft row and each vendor-relation device a vendor draft row,
     * with its saved encryption option. Errors are printed and swallowed, so a failure can leave
     * the draft cleared but not refilled.
     */
    public void recreateDraftTable(Long configDataID) {
        logger.log(Level.INFO, "recreateDraftTable() START  **** ");

        // Clearing first matters because addOrUpdateDeviceInstaceID skips existing rows, so
        // leftover draft rows would otherwise keep their old encryption option and exclude flag.
        resetUSBExcludeDevice();
        try {

            SelectQuery query = new SelectQueryImpl(Table.getTable("SecureUSBConfig"));
            query.addJoin(new Join("SecureUSBConfig", "USBDevicePolicyConfigRel", new String[]{"SECURE_USB_CONFIG_ID"}, new String[]{"SECURE_USB_CONFIG_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("SecureUSBConfig", "USBVendorPolicyConfigRel", new String[]{"SECURE_USB_CONFIG_ID"}, new String[]{"SECURE_USB_CONFIG_ID"}, Join.LEFT_JOIN));
            // USBDeviceInstance and USBDeviceType are joined twice under different aliases, once
            // through each relation table, so instance exclusions and vendor exclusions are read
            // back as separate row sets.
            query.addJoin(new Join(new Table("USBDevicePolicyConfigRel"), new Table("USBDeviceInstance", "USBDeviceInstanceForDeviceInstance"), new String[]{"USB_DEVICE_ID"}, new String[]{"USB_DEVICE_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join(new Table("USBDeviceInstance", "USBDeviceInstanceForDeviceInstance"), new Table("USBDeviceType", "USBDeviceTypeForDeviceInstance"), new String[]{"RESOURCE_TYPE_ID"}, new String[]{"RESOURCE_TYPE_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join(new Table("USBVendorPolicyConfigRel"), new Table("USBDeviceInstance", "USBDeviceInstanceForVentor"), new String[]{"USB_DEVICE_ID"}, new String[]{"USB_DEVICE_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("USBVendorPolicyConfigRel", "USBDeviceVendor", new String[]{"USB_DEVICE_VENDOR_ID"}, new String[]{"USB_DEVICE_VENDOR_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join(new Table("USBDeviceVendor", "USBDeviceInstanceForVentor"), new Table("USBDeviceType", "USBDeviceTypeForVendor"), new String[]{"RESOURCE_TYPE_ID"}, new String[]{"RESOURCE_TYPE_ID"}, Join.LEFT_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("SecureUSBConfig", "CONFIG_DATA_ID"), configDataID, QueryConstants.EQUAL);

            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(null, "*"));

            DataObject data = SyMUtil.getPersistence().get(query);
            Iterator itr = data.getRows("USBDeviceInstanceForDeviceInstance");

            // The login comes from the auth API's current user, the same user whose draft
            // resetUSBExcludeDevice just cleared.
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();

            logger.log(Level.INFO, "recreateDraftTable() Login ID : {0} , ConfigDataID : {1} , Device Instance size {2} Device Vendor Size : {3} ", new Object[]{loginID, configDataID, data.size("USBDeviceInstanceForDeviceInstance"), data.size("USBDeviceInstanceForVentor")});
            while (itr.hasNext()) {
                Row USBDeviceInstanceForDeviceInstanceRow = (Row) itr.next();
                // The device type row is picked from the fetched result by the instance's
                // RESOURCE_TYPE_ID to recover the DEVICENAME the draft table stores.
                Criteria usbDeviceTypeCriteria = new Criteria(Column.getColumn("USBDeviceTypeForDeviceInstance", "RESOURCE_TYPE_ID"), USBDeviceInstanceForDeviceInstanceRow.get("RESOURCE_TYPE_ID"), QueryConstants.EQUAL);
                Row USBDeviceTypeForDeviceInstanceRow = data.getRow("USBDeviceTypeForDeviceInstance", usbDeviceTypeCriteria);

                String deviceName = (String) USBDeviceTypeForDeviceInstanceRow.get("DEVICENAME");
                String deviceInsID = (String) USBDeviceInstanceForDeviceInstanceRow.get("DEVICE_INSTANCE_ID");

                Criteria usbConfigDeviceCriteria = new Criteria(Column.getColumn("USBDevicePolicyConfigRel", "USB_DEVICE_ID"), USBDeviceInstanceForDeviceInstanceRow.get("USB_DEVICE_ID"), QueryConstants.EQUAL);

                // The encryption option is read from this device's USBDevicePolicyConfigRel row in
                // the fetched result.
                Integer encryptOption = (Integer) data.getValue("USBDevicePolicyConfigRel", "ENCRYPT_OPTION", usbConfigDeviceCriteria);

                addOrUpdateDeviceInstaceID(deviceName, deviceInsID, "instance", loginID, encryptOption);
            }
            Iterator itr1 = data.getRows("USBDeviceInstanceForVentor");
            while (itr1.hasNext()) {
                Row USBDeviceInstanceForVentorRow = (Row) itr1.next();
                Criteria usbDeviceTypeCriteria = new Criteria(Column.getColumn("USBDeviceTypeForVendor", "RESOURCE_TYPE_ID"), USBDeviceInstanceForVentorRow.get("RESOURCE_TYPE_ID"), QueryConstants.EQUAL);
                Row USBDeviceTypeForVendorRow = data.getRow("USBDeviceTypeForVendor", usbDeviceTypeCriteria);
                String deviceName = (String) USBDeviceTypeForVendorRow.get("DEVICENAME");
                String deviceInsID = (String) USBDeviceInstanceForVentorRow.get("DEVICE_INSTANCE_ID");
                Criteria usbConfigDeviceInstance = new Criteria(Column.getColumn("USBVendorPolicyConfigRel", "USB_DEVICE_ID"), USBDeviceInstanceForVentorRow.get("USB_DEVICE_ID"), QueryConstants.EQUAL);
                Integer encryptOption = (Integer) data.getValue("USBVendorPolicyConfigRel", "ENCRYPT_OPTION", usbConfigDeviceInstance);
                // Vendor relations come back as vendor draft rows; addOrUpdateDeviceInstaceID
                // parses the vendor name again from the instance ID.
                addOrUpdateDeviceInstaceID(deviceName, deviceInsID, "vendor", loginID, encryptOption);
            }

            logger.log(Level.INFO, "recreateDraftTable() END **** ");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes every draft row of the current user; exceptions are printed and swallowed, so
     * callers cannot tell whether the delete happened.
     */
    public void resetUSBExcludeDevice() {
        try {
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            logger.log(Level.INFO, "resetUSBExcludeDevice() Login ID : {0} ", new Object[]{userId});
            Criteria deviceInsCriteria = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "LOGIN_ID"), userId, QueryConstants.EQUAL);
            SyMUtil.getPersistence().delete(deviceInsCriteria);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same check without a resource-type filter.
     */
    public boolean isDeviceInstanceAlreadyAdded(String deviceName, String usbDeviceInsID) throws Exception {

        return isDeviceInstanceAlreadyAdded(deviceName, usbDeviceInsID, null);

    }

    /**
     * Reports whether any draft row has VENDOR_NAME equal to the trimmed first argument; it is
     * compared with the vendor name column, not DEVICENAME. A numeric usbDeviceInsID leaves that
     * draft row's ID out of the check, and a non-null resourceType narrows it to that type. Rows
     * of every login are considered. usbDeviceInsID must parse as a long unless it is null or -1.
     */
    public boolean isDeviceInstanceAlreadyAdded(String deviceName, String usbDeviceInsID, Integer resourceType) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "VENDOR_NAME"), deviceName.trim(), QueryConstants.EQUAL);
        //When Vendor being added so -1 is means vendor
        if (usbDeviceInsID != null && !usbDeviceInsID.equals("-1")) {
            Criteria usbDeviceInsIDCriteria = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "ID"), Long.valueOf(usbDeviceInsID), QueryConstants.NOT_EQUAL);
            criteria = criteria.and(usbDeviceInsIDCriteria);
        }

        if (resourceType != null) {
            Criteria resourceTypeCriteria = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "RESOURCE_TYPE_ID"), resourceType, QueryConstants.EQUAL);
            criteria = criteria.and(resourceTypeCriteria);

        }
        // Only existence matters, so any row matching the combined criteria gives true.
        DataObject data = SyMUtil.getPersistence().get("USBExcludeDeviceDetails", criteria);
        boolean isExist = true;
        if (data.isEmpty()) {
            isExist = false;
        }
        logger.log(Level.INFO, "isDeviceInstanceAlreadyAdded() device Name {0} : isExist : {1} ", new Object[]{deviceName, isExist});
        return isExist;
    }

    /**
     * Collects the SECURE_USB_CONFIG_ID of each SecureUSBConfig row whose CONFIG_DATA_ID belongs
     * to the collection, as returned by ConfigUtil.getConfigurationIds. collectionID must be a
     * decimal long; a parse error or any data access failure is logged and rethrown as
     * SyMException with code 1001.
     */
    public List getSecureUSBConfigIDS(String collectionID) throws SyMException, Exception {
        List secureUSBConfigIdList = new ArrayList();
        try {
            List configDataIDS = ConfigUtil.getConfigurationIds(Long.valueOf(Long.parseLong(collectionID)));
            Criteria secureUSBCrt = new Criteria(Column.getColumn("SecureUSBConfig", "CONFIG_DATA_ID"), configDataIDS.toArray(), QueryConstants.IN);
            DataObject secureUSBData = SyMUtil.getPersistence().get("SecureUSBConfig", secureUSBCrt);
            Iterator itr = secureUSBData.getRows("SecureUSBConfig");
            while (itr.hasNext()) {
                Row secureUSBRow = (Row) itr.next();
                secureUSBConfigIdList.add(secureUSBRow.get("SECURE_USB_CONFIG_ID"));
            }
            return secureUSBConfigIdList;
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Error while retrieving configuration ids for collection id: " + collectionID, ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Error while retrieving configuration ids for collection id: " + collectionID, ex);
            throw new SyMException(1001, ex);
        }
    }

    public DataObject checkAndEnableAllDeviceTypes(DataObject data) {
        try {
            Iterator deviceTypeIte = data.getRows("SecureUSBConfig");
            // Device type names come from the cached list, in the order USBDeviceType rows were
            // read.
            ArrayList usbDevices = getUSBDevicesList();
            String[] deviceTypes = listToArray(usbDevices);
            if (deviceTypeIte != null) {
                while (deviceTypeIte.hasNext()) {
                    Row secureUSBRow = (Row) deviceTypeIte.next();
                    if (secureUSBRow != null) {
                        for (String deviceType : deviceTypes) {
                            // Membership is a plain substring test on the comma-joined lists, so a
                            // type whose name appears inside another listed name counts as
                            // present. A type in none of the three lists is appended to
                            // NOCHANGE_LIST; for example NOCHANGE_LIST A,B with missing type C
                            // becomes A,B,C.
                            if (!secureUSBRow.get("ENABLE_LIST").toString().contains(deviceType) && !secureUSBRow.get("DISABLE_LIST").toString().contains(deviceType) && !secureUSBRow.get("NOCHANGE_LIST").toString().contains(deviceType)) {
                                secureUSBRow.set("NOCHANGE_LIST",secureUSBRow.get("NOCHANGE_LIST").toString().concat(",").concat(deviceType));
                                // No persistence call is made here; the change stays in data for
                                // the caller.
                                data.updateRow(secureUSBRow);
                            }
                        }
                    }
                }
            }
        } catch (DataAccessException ex) {
            // Failures are logged at SEVERE and data is still returned, possibly with only some
            // rows extended.
            Logger.getLogger(USBConfigUtil.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(USBConfigUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return data;
    }
    
    /**
     * Cached list of every DEVICENAME in USBDeviceType, under its own key USB_DEVICES_LIST apart
     * from the two maps.
     */
    public ArrayList getUSBDevicesList() throws Exception {
        CacheRepository repository = CacheManager.getCacheRepository();
        ArrayList obj = (ArrayList) repository.getFromCache("USB_DEVICES_LIST");
        if (obj != null) {
            logger.log(Level.INFO, "getUSBDevicesList() is already available in cache memory ");
            return obj;
        }
        ArrayList usbDeviceTypeList = new ArrayList();
        DataObject usbDeviceTypeDO = SyMUtil.getPersistence().get("USBDeviceType", (Criteria) null);
        Iterator itr = usbDeviceTypeDO.getRows("USBDeviceType");
        while (itr.hasNext()) {
            Row deviceRow = (Row) itr.next();
            usbDeviceTypeList.add((String) deviceRow.get("DEVICENAME"));
        }
        ArrayList affectedTableList = new ArrayList();
        affectedTableList.add("USBDeviceType");
        repository.addToCache("USB_DEVICES_LIST", usbDeviceTypeList, affectedTableList);
        logger.log(Level.INFO, "getUSBDevicesList() usbDeviceTypeList {0}  ", new Object[]{usbDeviceTypeList});
        return usbDeviceTypeList;
    }
    
    /**
     * Copies the list into a String array of the same size, in iteration order, using each
     * element's toString.
     */
    public String[] listToArray(ArrayList list){
        int listSize = list.size();
        String[] stringArray = new String [listSize];
        Iterator listIterator = list.iterator();
        int i=0;
        while (listIterator.hasNext()){
            stringArray[i] = listIterator.next().toString();
            i = i+1;
        }        
        return stringArray;
    }
    
}
