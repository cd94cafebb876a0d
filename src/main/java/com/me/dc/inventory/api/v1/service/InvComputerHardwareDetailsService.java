/*
 * Turns the stored hardware inventory of one computer into response maps, either for a single
 * hardware kind or for every kind at once, and lists which hardware kinds a computer has. A type
 * key such as "bios" is looked up in a lazily built table of method names, and the matching public
 * construct method is found by reflection and called on this instance with the raw data fetched
 * through InvDBUtil. Each construct method copies database columns into a fresh map with
 * camel-case keys and wraps the rows in a list under a per-kind key. Every public entry point
 * first checks whether the computer has been scanned and, if not, returns the common computer
 * properties instead of hardware data.
 */
package com.me.dc.inventory.api.v1.service;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * The type-key table is per instance, so each new service object rebuilds it on first use; the
 * construct methods hold no state and only read their argument.
 */
public class InvComputerHardwareDetailsService {
    /**
     * Used only for the scanned check and for the fallback properties returned when a computer has
     * not been scanned yet.
     */
    InvComputerDetailsService computerDetailsService = new InvComputerDetailsService();
    /**
     * Maps a hardware type key to the name of a construct method; stays null until
     * constructHardwareTypeHash runs, which both lookups trigger on demand.
     */
    Hashtable hardwareMethods = null;
    Logger logger = Logger.getLogger("InvComputerHardwareDetailsService");
    private static String sourceClass = InvComputerHardwareDetailsService.class.getName();

    /**
     * Answers for one hardware kind; hardwareType must be one of the keys registered in
     * constructHardwareTypeHash, because it is used both for the database fetch and for the method
     * lookup.
     */
    public Hashtable getHardwareDetails(Long resourceID, String hardwareType){
        // An unscanned computer gets the common properties map instead of hardware details, so the
        // caller receives a different set of keys in that case.
        if (!computerDetailsService.isComputerScanned(resourceID)) {
            return computerDetailsService.getCommonComputerProps(resourceID);
        }
        try {
            Hashtable hardwareInfo = InvDBUtil.getInstance().getHardwareDetails(resourceID, hardwareType);
            // The method is resolved by name on every call; no Method objects are kept between
            // calls.
            Method responseConstructorMethod = getHardwareDetailsConstructorMethod(hardwareType);
            // The result is cast to Hashtable, so this single-kind path expects a construct method
            // that returns a map; an exception thrown inside the construct method, such as from
            // I18N in the printer builder, arrives here wrapped in InvocationTargetException.
            hardwareInfo = (Hashtable) responseConstructorMethod.invoke(this, hardwareInfo);
            return hardwareInfo;
        }  catch (DataAccessException | SyMException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            SyMLogger.error(logger, sourceClass, "getHardwareDetails",
                    "Exception occurred while getting Hardware Information for the resource " + resourceID,
                    e);
        }
        // Reached only after one of the caught exceptions has been logged; the caller then sees an
        // empty map rather than an error.
        return new Hashtable<>();
    }

    /**
     * Builds one combined map with every hardware kind of the computer by running the single-kind
     * pipeline once per registered type key, which means one InvDBUtil fetch per key, 22 in all.
     */
    public Hashtable getHardwareDetails(Long resourceID){
        if (!computerDetailsService.isComputerScanned(resourceID)) {
            return computerDetailsService.getCommonComputerProps(resourceID);
        }
        // The key set is iterated directly below, so the table has to exist before the loop,
        // unlike the single-kind path where the lookup method builds it.
        if(hardwareMethods == null){
            constructHardwareTypeHash();
        }
        // Top-level keys produced by the construct methods, such as biosDetails or
        // logicalDiskDetails, are all distinct, so putAll never overwrites one kind with another
        // and the Hashtable's key order does not affect the result.
        Hashtable allHardwareInfo = new Hashtable<>();
        try {
            Iterator hardwares = hardwareMethods.keySet().iterator();
            while (hardwares.hasNext()) {
                String hardware = hardwares.next().toString();
                // The raw data is fetched again for each kind, so a computer with many kinds costs
                // many database reads per call.
                Hashtable hardwareInfo = InvDBUtil.getInstance().getHardwareDetails(resourceID, hardware);
                Method responseConstructorMethod = getHardwareDetailsConstructorMethod(hardware);
                // Kept as Object because the parallel-port builder returns a List rather than a
                // Hashtable.
                Object details = responseConstructorMethod.invoke(this, hardwareInfo);
                // The parallel ports come as a list, and with the serial ports' details.
                if (details instanceof Hashtable) {
                    allHardwareInfo.putAll((Hashtable) details);
                }
            }
            // Returned only if every kind succeeded; a failure on any single kind jumps to the
            // catch, and the partly filled map is dropped.
            return allHardwareInfo;
        } catch (DataAccessException | SyMException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            SyMLogger.error(logger, sourceClass, "getHardwareDetails",
                    "Exception occurred while getting Hardware Information for the resource " + resourceID,
                    e);
        }
        // Empty when any kind failed, even if earlier kinds had already been merged; only the
        // listed checked exceptions reach this point, while runtime exceptions propagate to the
        // caller.
        return new Hashtable<>();
    }

    /**
     * Resolves the construct method registered for a type key; Class.getMethod only finds public
     * methods, so every builder must stay public and take exactly one Hashtable parameter to be
     * found.
     */
    public Method getHardwareDetailsConstructorMethod(String hardwareType) throws NoSuchMethodException {
        if(hardwareMethods == null){
            constructHardwareTypeHash();
        }
        // Looks the method up on this class by the registered name, so renaming a construct method
        // requires changing its string in constructHardwareTypeHash as well.
        return InvComputerHardwareDetailsService.class
                .getMethod((String) hardwareMethods.get(hardwareType),
                        Hashtable.class);
    }

    /**
     * Replaces the whole table on every call, so calling it again simply rebuilds the same 22
     * entries.
     */
    public void constructHardwareTypeHash(){
        // A plain Hashtable keyed by the type string; the same keys are passed to InvDBUtil, so
        // each key must be a type that InvDBUtil understands.
        hardwareMethods = new Hashtable<>();
        hardwareMethods.put("battery", "constructBatteryResponse");
        hardwareMethods.put("bios", "constructBiosResponse");
        hardwareMethods.put("cdrom", "constructCDROMResponse");
        hardwareMethods.put("harddisk", "constructDiskDriveResponse");
        hardwareMethods.put("keyboard", "constructKeyboardResponse");
        hardwareMethods.put("modem", "constructModemResponse");
        hardwareMethods.put("monitor", "constructMonitorResponse");
        hardwareMethods.put("network", "constructNetworkAdapterResponse");
        hardwareMethods.put("pcmcia", "constructPCMCIAResponse");
        hardwareMethods.put("physicalmemory", "constructPhysicalMemoryResponse");
        hardwareMethods.put("pointingdevice", "constructPointingDeviceResponse");
        hardwareMethods.put("printer", "constructPrinterResponse");
        hardwareMethods.put("processor", "constructProcessorResponse");
        hardwareMethods.put("serialport", "constructSerialPortResponse");
        // The parallel-port builder returns a List, so in the all-kinds path its result is
        // ignored; parallel ports reach the combined response through the serial-port builder
        // instead.
        hardwareMethods.put("parallelport", "constructParallelPortResponse");
        hardwareMethods.put("sound", "constructSoundDeviceResponse");
        hardwareMethods.put("video", "constructVideoControllerResponse");
        hardwareMethods.put("usbcontroller", "constructUSBControllerResponse");
        hardwareMethods.put("usb", "constructUSBHubResponse");
        hardwareMethods.put("motherboard", "constructMotherBoardResponse");
        hardwareMethods.put("mappedlogicaldisk", "constructMappedLogicalDiskResponse");
        hardwareMethods.put("tpm", "constructTPMResponse");
    }

    /**
     * Battery rows carry only the common hardware fields; the output is a map with one key,
     * batteryDetails, holding one map per input row in input order.
     */
    public Hashtable constructBatteryResponse(Hashtable hardwareInfo){
        Hashtable batteryDetailInfo = new Hashtable<>();
        // Expects the raw data to contain a List under detailHash; most builders here do not check
        // for its absence, unlike the physical-memory one.
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++){
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable batteryInfo = new Hashtable<>();
            // Copies the shared hardware columns into the new row map; the pattern of one fresh
            // map per input row keeps the raw rows unchanged.
            constructCommonHardwareProperties(hardwareDetailInfo, batteryInfo);
            updatedDetailsList.add(batteryInfo);
        }
        batteryDetailInfo.put("batteryDetails", updatedDetailsList);
        return batteryDetailInfo;
    }

    /**
     * Adds the BIOS-specific columns to the common fields; with two BIOS rows the result is
     * biosDetails holding two maps, each with 12 common and 5 BIOS keys.
     */
    public Hashtable constructBiosResponse(Hashtable hardwareInfo){
        Hashtable biosDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++){
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable biosInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, biosInfo);

            // Values are copied as stored, with no formatting; only the detection time among all
            // fields gets converted, in constructCommonHardwareProperties.
            biosInfo.put("biosReleasedDate", hardwareDetailInfo.get("InvBios__RELEASE_DATE"));
            biosInfo.put("biosInstalledId", hardwareDetailInfo.get("InvBios__COMPONENT_ID"));
            biosInfo.put("biosVersion", hardwareDetailInfo.get("InvBios__VERSION"));
            biosInfo.put("biosYearOfInstallation", hardwareDetailInfo.get("InvBios__YEAR_OF_INSTALLATION"));
            biosInfo.put("biosSMBIOSVersion", hardwareDetailInfo.get("InvBios__SMBIOS_VERSION"));
            updatedDetailsList.add(biosInfo);
        }
        biosDetailInfo.put("biosDetails", updatedDetailsList);
        return biosDetailInfo;
    }

    /**
     * CD-ROM rows add only the drive name to the common fields.
     */
    public Hashtable constructCDROMResponse(Hashtable hardwareInfo){
        Hashtable cdRomDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++){
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable cdRomInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, cdRomInfo);
            cdRomInfo.put("cdromDriveName", hardwareDetailInfo.get("InvCDROMDrive__DRIVE_NAME"));
            updatedDetailsList.add(cdRomInfo);
        }
        cdRomDetailInfo.put("cdromDetails", updatedDetailsList);
        return cdRomDetailInfo;
    }

    /**
     * Produces two lists: physical drives from detailHash under diskDriveDetails, and logical
     * disks from hdHash under logicalDiskDetails.
     */
    public Hashtable constructDiskDriveResponse(Hashtable hardwareInfo){
        Hashtable diskDriveDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++){
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable diskDriveInfo = new Hashtable<>();
            diskDriveInfo.put("diskDriveName", hardwareDetailInfo.get("InvDiskDrive__CAPTION"));
            diskDriveInfo.put("bytesPerSector",hardwareDetailInfo.get("InvDiskDrive__BYTES_PER_SECTOR"));
            diskDriveInfo.put("sectorPerTrack",hardwareDetailInfo.get("InvDiskDrive__SECTOR_PER_TRACK"));
            diskDriveInfo.put("totalSizeInBytes",hardwareDetailInfo.get("InvDiskDrive__TOTAL_SIZE"));
            diskDriveInfo.put("totalCylinders",hardwareDetailInfo.get("InvDiskDrive__TOTAL_CYLINDERS"));
            diskDriveInfo.put("totalSizeInGB",hardwareDetailInfo.get("InvDiskDrive__TOTAL_SIZE_GB"));
            diskDriveInfo.put("freeSizeInGB",hardwareDetailInfo.get("InvDiskDrive__FREE_SPACE_GB"));
            diskDriveInfo.put("freeSpaceInBytes",hardwareDetailInfo.get("InvDiskDrive__FREE_SPACE"));
            diskDriveInfo.put("serialNumber",hardwareDetailInfo.get("InvDiskDrive__SERIAL_NUMBER"));
            // Called after the drive columns are set; none of the common keys coincide with the
            // drive keys, so the order of the two steps does not change the result.
            constructCommonHardwareProperties(hardwareDetailInfo, diskDriveInfo);
            updatedDetailsList.add(diskDriveInfo);
        }
        diskDriveDetailInfo.put("diskDriveDetails", updatedDetailsList);
        // Logical disk rows use bare column names such as FREE_SPACE instead of table-prefixed
        // keys, so they are read with different keys than the drive rows; hdHash must be present
        // as a List.
        List logicalDiskDetailsList = (List) hardwareInfo.get("hdHash");
        List updatedLogicalDetailsList = new ArrayList<>();
        for(int index = 0 ; index< logicalDiskDetailsList.size(); index++) {
            Hashtable logicalDiskDetailInfo = (Hashtable) logicalDiskDetailsList.get(index);
            Hashtable logicalDiskInfo = new Hashtable<>();
            logicalDiskInfo.put("freeSpace", logicalDiskDetailInfo.get("FREE_SPACE"));
            // Carries the device id of the physical drive that holds this logical disk, which is
            // what lets a reader pair the two lists.
            logicalDiskInfo.put("associatedDiskDriveDeviceID", logicalDiskDetailInfo.get("HD_DEVICE_ID"));
            logicalDiskInfo.put("logicalDiskName", logicalDiskDetailInfo.get("NAME"));
            logicalDiskInfo.put("diskMediaType", logicalDiskDetailInfo.get("MEDIA_TYPE"));
            logicalDiskInfo.put("logicalDiskComponentID", logicalDiskDetailInfo.get("COMPONENT_ID"));
            logicalDiskInfo.put("totalSizeInGB", logicalDiskDetailInfo.get("SIZE_GB"));
            logicalDiskInfo.put("logicalDiskDriveType", logicalDiskDetailInfo.get("DRIVE_TYPE"));
            logicalDiskInfo.put("usedSpacePercentage", logicalDiskDetailInfo.get("PERCENT_USED"));
            logicalDiskInfo.put("fileSystem", logicalDiskDetailInfo.get("FILE_SYSTEM"));
            logicalDiskInfo.put("volumeSerialNumber", logicalDiskDetailInfo.get("VOLUME_SERIAL_NUMBER"));
            logicalDiskInfo.put("freeSpacePercentage", logicalDiskDetailInfo.get("PERCENT_FREE"));
            logicalDiskInfo.put("usedSpaceInBytes", logicalDiskDetailInfo.get("USED_SPACE"));
            logicalDiskInfo.put("totalSizeInBytes", logicalDiskDetailInfo.get("SIZE"));
            updatedLogicalDetailsList.add(logicalDiskInfo);
        }
        diskDriveDetailInfo.put("logicalDiskDetails", updatedLogicalDetailsList);
        return diskDriveDetailInfo;
    }

    /**
     * Keyboard rows carry only the common hardware fields, under keyboardDetails.
     */
    public Hashtable constructKeyboardResponse(Hashtable hardwareInfo){
        Hashtable keyboardDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++){
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable keyboardInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, keyboardInfo);
            updatedDetailsList.add(keyboardInfo);
        }
        keyboardDetailInfo.put("keyboardDetails", updatedDetailsList);
        return keyboardDetailInfo;
    }

    /**
     * Modem rows add type, port, model and both maximum baud rates to the common fields, under
     * modemDetails.
     */
    public Hashtable constructModemResponse(Hashtable hardwareInfo){
        Hashtable modemDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++){
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable potsInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, potsInfo);
            potsInfo.put("modemType", hardwareDetailInfo.get("InvPOTSModem__TYPE"));
            potsInfo.put("attachedTo", hardwareDetailInfo.get("InvPOTSModem__ATTACHED_TO_PORT"));
            potsInfo.put("baudRateToPhone", hardwareDetailInfo.get("InvPOTSModem__MAX_BAUD_RATE_TO_PHONE"));
            potsInfo.put("baudRateToPort", hardwareDetailInfo.get("InvPOTSModem__MAX_BAUD_RATE_TO_PORT"));
            potsInfo.put("modemModel", hardwareDetailInfo.get("InvPOTSModem__MODEL"));
            updatedDetailsList.add(potsInfo);
        }
        modemDetailInfo.put("modemDetails", updatedDetailsList);
        return modemDetailInfo;
    }

    /**
     * Monitor rows add screen size, resolution density, installation week and year, serial number
     * and device identifier to the common fields.
     */
    public Hashtable constructMonitorResponse(Hashtable hardwareInfo){
        Hashtable monitorDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++){
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable monitorInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, monitorInfo);
            monitorInfo.put("installedYear", hardwareDetailInfo.get("InvMonitor__INSTALLED_YEAR"));
            monitorInfo.put("horizontalPixelsPerInch", hardwareDetailInfo.get("InvMonitor__PIXELS_PER_INCH_HORIZONTAL"));
            monitorInfo.put("screenWidth", hardwareDetailInfo.get("InvMonitor__SCREEN_WIDTH"));
            monitorInfo.put("screenHeight", hardwareDetailInfo.get("InvMonitor__SCREEN_HEIGHT"));
            monitorInfo.put("installedWeek", hardwareDetailInfo.get("InvMonitor__INSTALLED_WEEK"));
            monitorInfo.put("monitortype", hardwareDetailInfo.get("InvMonitor__MONITOR_TYPE"));
            monitorInfo.put("verticalPixelsPerInch", hardwareDetailInfo.get("InvMonitor__PIXELS_PER_INCH_VERTICAL"));
            monitorInfo.put("pmpDeviceID", hardwareDetailInfo.get("InvMonitor__PNP_DEVICE_ID"));
            monitorInfo.put("monitorSize", hardwareDetailInfo.get("InvMonitor__MONITOR_SIZE"));
            monitorInfo.put("serialNumber", hardwareDetailInfo.get("InvMonitor__SERIAL_NUMBER"));
            updatedDetailsList.add(monitorInfo);
        }
        monitorDetailInfo.put("monitorDetails", updatedDetailsList);
        return monitorDetailInfo;
    }

    /**
     * Network adapter rows add addressing, DNS and DHCP columns; each value is copied as it is
     * stored, including the DNS search order and lease fields.
     */
    public Hashtable constructNetworkAdapterResponse(Hashtable hardwareInfo){
        Hashtable networkAdapterDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++){
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable networkAdapterInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, networkAdapterInfo);
            networkAdapterInfo.put("connectionStatus", hardwareDetailInfo.get("InvNetworkAdapter__NET_CONNECTION_STATUS"));
            networkAdapterInfo.put("dnsServerSearchOrder", hardwareDetailInfo.get("InvNetworkAdapter__DNS_SERVER_SEARCH_ORDER"));
            networkAdapterInfo.put("ipAddress", hardwareDetailInfo.get("InvNetworkAdapter__IP_ADDR"));
            networkAdapterInfo.put("isDHCPEnabled", hardwareDetailInfo.get("InvNetworkAdapter__IS_DHCP_ENABLED"));
            networkAdapterInfo.put("index", hardwareDetailInfo.get("InvNetworkAdapter__INDEX"));
            networkAdapterInfo.put("dnsDomain", hardwareDetailInfo.get("InvNetworkAdapter__DNS_DOMAIN"));
            networkAdapterInfo.put("defaultIPGateway", hardwareDetailInfo.get("InvNetworkAdapter__DEFAULT_IP_GATEWAY"));
            networkAdapterInfo.put("ipSubnet", hardwareDetailInfo.get("InvNetworkAdapter__IP_SUBNET"));
            networkAdapterInfo.put("dnsHostName", hardwareDetailInfo.get("InvNetworkAdapter__DNS_HOST_NAME"));
            networkAdapterInfo.put("dhcpServer", hardwareDetailInfo.get("InvNetworkAdapter__DHCP_SERVER"));
            networkAdapterInfo.put("dhcpLeaseObtained", hardwareDetailInfo.get("InvNetworkAdapter__DHCP_LEASE_OBTAINED"));
            networkAdapterInfo.put("dhcpExpired", hardwareDetailInfo.get("InvNetworkAdapter__DHCP_EXPIRED"));
            updatedDetailsList.add(networkAdapterInfo);
        }
        networkAdapterDetailInfo.put("networkAdapterDetails", updatedDetailsList);
        return networkAdapterDetailInfo;
    }

    /**
     * PCMCIA rows add the configuration error label and a Yes/No user-config flag.
     */
    public Hashtable constructPCMCIAResponse(Hashtable hardwareInfo){
        Hashtable pcmciaDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++){
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable pcmciaInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, pcmciaInfo);

            pcmciaInfo.put("configManagerErrorCode", hardwareDetailInfo.get("PCMCIAErrorCode__DISPLAY_LABEL"));
            // The stored flag is cast to Boolean and turned into the text Yes or No; for example,
            // true becomes Yes.
            pcmciaInfo.put("configManagerUserConfig", ((Boolean)hardwareDetailInfo.get("InvPCMCIAController__IS_USER_CONFIG")) ? "Yes" : "No");

            updatedDetailsList.add(pcmciaInfo);
        }
        pcmciaDetailInfo.put("pcmciaDetails", updatedDetailsList);
        return pcmciaDetailInfo;
    }

    /**
     * Unlike the other builders, this one reads two optional inputs and yields empty lists when
     * either is missing, so the result always holds both physicalMemoryDetails and
     * physicalMemorySlotDetails.
     */
    public Hashtable constructPhysicalMemoryResponse(Hashtable hardwareInfo){
        Hashtable physicalMemoryDetailInfo = new Hashtable<>();
        // The memoryInfo rows use bare column names for totals such as capacity and slot counts,
        // while detailHash holds the per-slot rows with prefixed keys.
        List hardwareDetailsList = (List) hardwareInfo.get("memoryInfo");
        List updatedDetailsList = new ArrayList<>();
        // A missing memoryInfo entry yields an empty physicalMemoryDetails list instead of an
        // exception.
        if(hardwareDetailsList != null) {
            for (int index = 0; index < hardwareDetailsList.size(); index++) {
                Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
                Hashtable physicalMemoryInfo = new Hashtable<>();
                physicalMemoryInfo.put("capacity", hardwareDetailInfo.get("CAPACITY"));
                physicalMemoryInfo.put("noOfSlots", hardwareDetailInfo.get("NO_OF_SLOTS"));
                physicalMemoryInfo.put("userSlots", hardwareDetailInfo.get("USED_SLOTS"));
                physicalMemoryInfo.put("memoryType", hardwareDetailInfo.get("MEMORY_TYPE"));
                physicalMemoryInfo.put("location", hardwareDetailInfo.get("LOCATION"));

                updatedDetailsList.add(physicalMemoryInfo);
            }
        }
        physicalMemoryDetailInfo.put("physicalMemoryDetails", updatedDetailsList);

        // Each per-slot row gets the common hardware fields plus speed, locator, capacity,
        // frequency, bank label and memory type.
        List slotDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedSlotList = new ArrayList<>();
        if(slotDetailsList != null) {
            for (int index = 0; index < slotDetailsList.size(); index++) {
                Hashtable slotDetailInfo = (Hashtable) slotDetailsList.get(index);
                Hashtable slotInfo = new Hashtable<>();
                // Common fields are applied only to slot rows; the summary rows above have no
                // InvHW columns to copy.
                constructCommonHardwareProperties(slotDetailInfo, slotInfo);

                slotInfo.put("speed", slotDetailInfo.get("InvPhysicalMemory__SPEED"));
                slotInfo.put("deviceLocator", slotDetailInfo.get("InvPhysicalMemory__DEVICE_LOCATOR"));
                slotInfo.put("capacity", slotDetailInfo.get("InvPhysicalMemory__CAPACITY"));
                slotInfo.put("frequency", slotDetailInfo.get("InvPhysicalMemory__FREQUENCY"));
                slotInfo.put("bankLabel", slotDetailInfo.get("InvPhysicalMemory__BANK_LABEL"));
                slotInfo.put("memoryType", slotDetailInfo.get("InvPhysicalMemory__MEMORY_TYPE"));

                updatedSlotList.add(slotInfo);
            }
        }
        physicalMemoryDetailInfo.put("physicalMemorySlotDetails", updatedSlotList);
        return physicalMemoryDetailInfo;
    }

    /**
     * Pointing device rows add handedness, type, interface, location, driver date, button count
     * and hardware id.
     */
    public Hashtable constructPointingDeviceResponse(Hashtable hardwareInfo){
        Hashtable pointingDeviceDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++){
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable pointingDeviceInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, pointingDeviceInfo);
            pointingDeviceInfo.put("handedness", hardwareDetailInfo.get("PointingDevHandedness__DISPLAY_LABEL"));
            // A device with no type label is reported with the type Others, so the
            // pointingDeviceType key always has a value.
            pointingDeviceInfo.put("pointingDeviceType", hardwareDetailInfo.get("PointingDevType__DISPLAY_LABEL") == null? "Others" : hardwareDetailInfo.get("PointingDevType__DISPLAY_LABEL"));
            pointingDeviceInfo.put("deviceInterface", hardwareDetailInfo.get("InvMouse__DEVICE_INTERFACE"));
            pointingDeviceInfo.put("locationInformation", hardwareDetailInfo.get("InvMouse__LOCATION_INFORMATION"));
            pointingDeviceInfo.put("driverInfDate", hardwareDetailInfo.get("InvMouse__DRIVER_INF_DATE"));
            pointingDeviceInfo.put("numberOfButtons", hardwareDetailInfo.get("InvMouse__NUMBER_OF_BUTTONS"));
            pointingDeviceInfo.put("mouseID", hardwareDetailInfo.get("InvMouse__HARDWARE_ID"));
            pointingDeviceInfo.put("locationPath", hardwareDetailInfo.get("InvMouse__LOCATION_PATH"));
            updatedDetailsList.add(pointingDeviceInfo);
        }
        pointingDeviceDetailInfo.put("pointingDeviceDetails", updatedDetailsList);
        return pointingDeviceDetailInfo;
    }

    /**
     * Declares Exception because of the I18N lookups; through reflection such a failure reaches
     * the callers as InvocationTargetException, which they catch and log.
     */
    public Hashtable constructPrinterResponse(Hashtable hardwareInfo) throws Exception {
        Hashtable printerDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++) {
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable printerInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, printerInfo);
            printerInfo.put("printerCaption", hardwareDetailInfo.get("InvPrinter__CAPTION"));
            printerInfo.put("printerLocation", hardwareDetailInfo.get("InvPrinter__LOCATION"));
            // Each Boolean printer flag becomes Yes or No; for example, a shared network printer
            // gets isSharedPrinter Yes and isNetworkPrinter Yes.
            printerInfo.put("isSharedPrinter", ((Boolean) hardwareDetailInfo.get("InvPrinter__IS_SHARED_PRINTER")) ? "Yes" : "No");
            printerInfo.put("driverName", hardwareDetailInfo.get("InvPrinter__DRIVER_NAME"));
            printerInfo.put("isNetworkPrinter", ((Boolean) hardwareDetailInfo.get("InvPrinter__NETWORK")) ? "Yes" : "No");
            printerInfo.put("printerServerName", hardwareDetailInfo.get("InvPrinter__SERVER_NAME"));
            printerInfo.put("isLocalPrinter", ((Boolean) hardwareDetailInfo.get("InvPrinter__LOCAL")) ? "Yes" : "No");
            printerInfo.put("isDefaultPrinter", ((Boolean) hardwareDetailInfo.get("InvPrinter__DEFAULT")) ? "Yes" : "No");
            printerInfo.put("printerStatus", hardwareDetailInfo.get("InvPrinter__PRINTER_STATUS"));
            printerInfo.put("horizontalResolution", hardwareDetailInfo.get("InvPrinter__HORIZONTAL_RESOLUTION"));
            printerInfo.put("portName", hardwareDetailInfo.get("InvPrinter__PORT_NAME"));
            printerInfo.put("printerState", hardwareDetailInfo.get("InvPrinter__PRINTER_STATE"));
            printerInfo.put("verticalResolution", hardwareDetailInfo.get("InvPrinter__VERTICAL_RESOLUTION"));
            // The printer type is derived from the same LOCAL flag as isLocalPrinter: true picks
            // the localized local-printer text, false the network-printer text.
            printerInfo.put("printerType", ((Boolean) hardwareDetailInfo.get("InvPrinter__LOCAL")) ? I18N.getMsg("dc.common.LOCAL_PRINTER") : I18N.getMsg("dc.common.NETWORK_PRINTER"));
            updatedDetailsList.add(printerInfo);
        }
        printerDetailInfo.put("printerDetails", updatedDetailsList);
        return printerDetailInfo;
    }

    /**
     * Processor rows add clock speed, voltage, core count, stepping, family, version and socket
     * designation to the common fields.
     */
    public Hashtable constructProcessorResponse(Hashtable hardwareInfo){
        Hashtable processorDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++){
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable processorInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, processorInfo);
            processorInfo.put("clockSpeed", hardwareDetailInfo.get("InvProcessor__CLOCK_SPEED"));
            processorInfo.put("voltageCapability", hardwareDetailInfo.get("InvProcessor__VOLTAGE_CAPABILITY"));
            processorInfo.put("noOfCores", hardwareDetailInfo.get("InvProcessor__NO_OF_CORES"));
            processorInfo.put("processorStepping", hardwareDetailInfo.get("InvProcessor__STEPPING"));
            processorInfo.put("processorFamily", hardwareDetailInfo.get("InvProcessor__FAMILY"));
            processorInfo.put("processorVersion", hardwareDetailInfo.get("InvProcessor__VERSION"));
            processorInfo.put("chipSocketDesignation", hardwareDetailInfo.get("InvProcessor__CHIP_SOCKET_TYPE"));

            updatedDetailsList.add(processorInfo);
        }
        processorDetailInfo.put("processorDetails", updatedDetailsList);
        return processorDetailInfo;
    }

    /**
     * Serial port rows replace each missing port value with "--", and the result also carries the
     * parallel ports read from the same raw data.
     */
    public Hashtable constructSerialPortResponse(Hashtable hardwareInfo){
        Hashtable serialPortDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++){
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable serialPortInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, serialPortInfo);
            // Each port field falls back to "--" when the stored value is null; for example, a
            // port with no baud rate gets "--" for that key.
            serialPortInfo.put("isBinaryDataTransferred", hardwareDetailInfo.get("InvSerialPort__IS_BINARY_DATA_TRANSFERED") == null ? "--" : hardwareDetailInfo.get("InvSerialPort__IS_BINARY_DATA_TRANSFERED"));
            serialPortInfo.put("serialPortDeviceID", hardwareDetailInfo.get("InvSerialPort__DEVICE_ID") == null ? "--" : hardwareDetailInfo.get("InvSerialPort__DEVICE_ID"));
            serialPortInfo.put("seriapPortMaxBaudRate", hardwareDetailInfo.get("InvSerialPort__MAX_BAUD_RATE") == null ? "--" : hardwareDetailInfo.get("InvSerialPort__MAX_BAUD_RATE"));

            updatedDetailsList.add(serialPortInfo);
        }
        serialPortDetailInfo.put("serialPortDetails", updatedDetailsList);
        // The parallel-port list is embedded here under parallelPortDetails, which is how the
        // all-kinds response gets parallel ports even though it discards the list returned for the
        // parallelport key itself.
        serialPortDetailInfo.put("parallelPortDetails", constructParallelPortResponse(hardwareInfo));
        return serialPortDetailInfo;
    }

    /**
     * Returns a bare List instead of a map, because it is nested inside the serial-port response;
     * an input without detailHashPP yields an empty list.
     */
    public List constructParallelPortResponse(Hashtable hardwareInfo) {
        List updatedDetailsList = new ArrayList<>();
        // Guarded with containsKey so that data fetched without parallel-port rows still produces
        // a valid, empty list.
        if(hardwareInfo.containsKey("detailHashPP")) {
            List hardwareDetailsList = (List) hardwareInfo.get("detailHashPP");
            for (int index = 0; index < hardwareDetailsList.size(); index++) {
                Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
                Hashtable parallelPortInfo = new Hashtable<>();
                // Parallel port rows use bare column names, and every missing value becomes "--",
                // matching the serial-port fallback.
                parallelPortInfo.put("parallelPortName", hardwareDetailInfo.get("CAPTION") == null ? "--" : hardwareDetailInfo.get("CAPTION"));
                parallelPortInfo.put("parallelPortDeviceID", hardwareDetailInfo.get("DEVICE_ID") == null ? "--" : hardwareDetailInfo.get("DEVICE_ID"));
                parallelPortInfo.put("status", hardwareDetailInfo.get("STATUS") == null ? "--" : hardwareDetailInfo.get("STATUS"));
                updatedDetailsList.add(parallelPortInfo);
            }
        }
        return updatedDetailsList;
    }

    /**
     * Sound device rows carry only the common hardware fields, under soundDeviceDetails.
     */
    public Hashtable constructSoundDeviceResponse(Hashtable hardwareInfo){
        Hashtable soundDeviceDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++){
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable soundDeviceInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, soundDeviceInfo);
            updatedDetailsList.add(soundDeviceInfo);
        }
        soundDeviceDetailInfo.put("soundDeviceDetails", updatedDetailsList);
        return soundDeviceDetailInfo;
    }

    /**
     * Video controller rows add resolution, adapter memory, processor, install date, driver
     * version and compatibility to the common fields.
     */
    public Hashtable constructVideoControllerResponse(Hashtable hardwareInfo){
        Hashtable videoControllerDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++){
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable videoControllerInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, videoControllerInfo);
            videoControllerInfo.put("horizontalResolution", hardwareDetailInfo.get("InvVideoController__HORIZONTAL_RESOLUTION"));
            videoControllerInfo.put("adapterRam", hardwareDetailInfo.get("InvVideoController__ADAPTER_RAM"));
            videoControllerInfo.put("videoProcessor", hardwareDetailInfo.get("InvVideoController__VIDEO_PROCESSOR"));
            videoControllerInfo.put("installedDate", hardwareDetailInfo.get("InvVideoController__INSTALL_DATE"));
            videoControllerInfo.put("driverVersion", hardwareDetailInfo.get("InvVideoController__DRIVER_VERSION"));
            videoControllerInfo.put("verticalResolution", hardwareDetailInfo.get("InvVideoController__VERTICAL_RESOLUTION"));
            videoControllerInfo.put("adapterCompatibility", hardwareDetailInfo.get("InvVideoController__COMPATIBILITY"));
            updatedDetailsList.add(videoControllerInfo);
        }
        videoControllerDetailInfo.put("videoControllerDetails", updatedDetailsList);
        return videoControllerDetailInfo;
    }

    /**
     * USB controller rows carry only the common hardware fields, under usbControllerDetails.
     */
    public Hashtable constructUSBControllerResponse(Hashtable hardwareInfo){
        Hashtable usbControllerDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++){
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable usbControllerInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, usbControllerInfo);
            updatedDetailsList.add(usbControllerInfo);
        }
        usbControllerDetailInfo.put("usbControllerDetails", updatedDetailsList);
        return usbControllerDetailInfo;
    }

    /**
     * USB hub rows carry only the common hardware fields, under usbHubDetails; this builder is
     * reached through the key "usb".
     */
    public Hashtable constructUSBHubResponse(Hashtable hardwareInfo){
        Hashtable usbHubDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++){
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable usbHubInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, usbHubInfo);
            updatedDetailsList.add(usbHubInfo);
        }
        usbHubDetailInfo.put("usbHubDetails", updatedDetailsList);
        return usbHubDetailInfo;
    }

    /**
     * Motherboard rows add version, install date, hosting board, part number, model, bus types,
     * serial number and product.
     */
    public Hashtable constructMotherBoardResponse(Hashtable hardwareInfo){
        Hashtable motherBoardDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for(int index = 0 ; index< hardwareDetailsList.size(); index++){
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable motherBoardInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, motherBoardInfo);
            motherBoardInfo.put("version", hardwareDetailInfo.get("InvMotherboard__VERSION"));
            motherBoardInfo.put("installedDate", hardwareDetailInfo.get("InvMotherboard__INSTALL_DATE"));
            motherBoardInfo.put("hostingBoard", hardwareDetailInfo.get("InvMotherboard__HOSTING_BOARD"));
            motherBoardInfo.put("partNumber", hardwareDetailInfo.get("InvMotherboard__PART_NUMBER"));
            motherBoardInfo.put("motherBoardModel", hardwareDetailInfo.get("InvMotherboard__MODEL"));
            motherBoardInfo.put("secondaryBusType", hardwareDetailInfo.get("InvMotherboard__SECONDARY_BUS_TYPE"));
            motherBoardInfo.put("serialNumber", hardwareDetailInfo.get("InvMotherboard__SERIAL_NUMBER"));
            motherBoardInfo.put("primaryBusType", hardwareDetailInfo.get("InvMotherboard__PRIMARY_BUS_TYPE"));
            motherBoardInfo.put("product", hardwareDetailInfo.get("InvMotherboard__PRODUCT"));
            updatedDetailsList.add(motherBoardInfo);
        }
        motherBoardDetailInfo.put("motherBoardDetails", updatedDetailsList);
        return motherBoardDetailInfo;
    }

    /**
     * Mapped logical disk rows add access mask, sizes in bytes and GB, connection state,
     * persistence, remote path, file system, provider and user name.
     */
    public Hashtable constructMappedLogicalDiskResponse(Hashtable hardwareInfo) {
        Hashtable mappedLogicalDiskDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for (int index = 0; index < hardwareDetailsList.size(); index++) {
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable mappedLogicalDiskInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, mappedLogicalDiskInfo);
            mappedLogicalDiskInfo.put("accessMask", hardwareDetailInfo.get("InvMappedLogicalDisk__ACCESS_MASK"));
            mappedLogicalDiskInfo.put("freeSpace", hardwareDetailInfo.get("InvMappedLogicalDisk__FREE_SPACE"));
            mappedLogicalDiskInfo.put("totalSize", hardwareDetailInfo.get("InvMappedLogicalDisk__SIZE"));
            mappedLogicalDiskInfo.put("connectionState", hardwareDetailInfo.get("InvMappedLogicalDisk__CONNECTION_STATE"));
            mappedLogicalDiskInfo.put("persistent", hardwareDetailInfo.get("InvMappedLogicalDisk__PERSISTENT"));
            mappedLogicalDiskInfo.put("diskType", hardwareDetailInfo.get("InvMappedLogicalDisk__RESOURCE_TYPE"));
            mappedLogicalDiskInfo.put("freeSpaceGB", hardwareDetailInfo.get("InvMappedLogicalDisk__FREE_SPACE_GB"));
            mappedLogicalDiskInfo.put("deviceId", hardwareDetailInfo.get("InvMappedLogicalDisk__DEVICE_ID"));
            mappedLogicalDiskInfo.put("remotePath", hardwareDetailInfo.get("InvMappedLogicalDisk__REMOTE_PATH"));
            mappedLogicalDiskInfo.put("totalSizeGB", hardwareDetailInfo.get("InvMappedLogicalDisk__SIZE_GB"));
            mappedLogicalDiskInfo.put("fileSystem", hardwareDetailInfo.get("InvMappedLogicalDisk__FILE_SYSTEM"));
            mappedLogicalDiskInfo.put("providerName", hardwareDetailInfo.get("InvMappedLogicalDisk__PROVIDER_NAME"));
            mappedLogicalDiskInfo.put("displayType", hardwareDetailInfo.get("InvMappedLogicalDisk__DISPLAY_TYPE"));
            mappedLogicalDiskInfo.put("connectedUserName", hardwareDetailInfo.get("InvMappedLogicalDisk__USER_NAME"));

            updatedDetailsList.add(mappedLogicalDiskInfo);
        }
        mappedLogicalDiskDetailInfo.put("mappedLogicalDiskDetails", updatedDetailsList);
        return mappedLogicalDiskDetailInfo;
    }

    /**
     * TPM rows add manufacturer version, activation, ownership, specification version and enabled
     * state as stored.
     */
    public Hashtable constructTPMResponse(Hashtable hardwareInfo) {
        Hashtable tpmDetailInfo = new Hashtable<>();
        List hardwareDetailsList = (List) hardwareInfo.get("detailHash");
        List updatedDetailsList = new ArrayList<>();
        for (int index = 0; index < hardwareDetailsList.size(); index++) {
            Hashtable hardwareDetailInfo = (Hashtable) hardwareDetailsList.get(index);
            Hashtable tpmInfo = new Hashtable<>();
            constructCommonHardwareProperties(hardwareDetailInfo, tpmInfo);
            tpmInfo.put("tpmManufacturerVersion", hardwareDetailInfo.get("InvTPM__MANUFACTURER_VERSION"));
            tpmInfo.put("tpmActivated", hardwareDetailInfo.get("InvTPM__IS_ACTIVATED"));
            tpmInfo.put("isOwned", hardwareDetailInfo.get("InvTPM__IS_OWNED"));
            tpmInfo.put("tpmSpecVersion", hardwareDetailInfo.get("InvTPM__SPEC_VERSION"));
            tpmInfo.put("tpmIsEnabled", hardwareDetailInfo.get("InvTPM__IS_ENABLED"));
            updatedDetailsList.add(tpmInfo);
        }
        tpmDetailInfo.put("tpmDetails", updatedDetailsList);
        return tpmDetailInfo;
    }

    /**
     * Copies the 12 fields shared by every hardware kind from the table-prefixed input keys into
     * outputTable, which the caller owns and fills further; the input map is only read.
     */
    public void constructCommonHardwareProperties(Hashtable inputTable, Hashtable outputTable){
        outputTable.put("hardwareTypeID", inputTable.get("InvHW__COMPONENT_TYPE"));
        // The only converted value: the detected time must be a Long and is passed through
        // Utils.getEventTime before storing, while every other field is copied unchanged.
        outputTable.put("hardwareDetectdTime", Utils.getEventTime((Long) inputTable.get("InvHW__DETECTED_TIME")));
        outputTable.put("hardwareName", inputTable.get("InvHW__HW_NAME"));
        outputTable.put("hardwareManufacturer", inputTable.get("InvManufacturer__MANUFACTURER_NAME"));
        outputTable.put("hardwareManufacturerID", inputTable.get("InvManufacturer__MANUFACTURER_ID"));
        outputTable.put("hardwareDescription", inputTable.get("InvHWComponent__COMPONENT_DESC"));
        outputTable.put("hardwareID", inputTable.get("InvHW__HW_ID"));
        outputTable.put("hardwareInstalledComputerID", inputTable.get("InvHWComponent__COMPUTER_ID"));
        outputTable.put("hardwareDeviceID", inputTable.get("InvHWComponent__DEVICE_ID"));
        outputTable.put("hardwareStatusDescription", inputTable.get("InvHWComponent__COMPONENT_STATUS_DESCRIPTION"));
        outputTable.put("hardwareType", inputTable.get("InvHardwareType__DESCRIPTION"));
        outputTable.put("hardwareStatus", inputTable.get("InvHWComponent__COMPONENT_STATUS"));
    }

    /**
     * Lists the hardware kinds present on a computer as a map from component type to its label,
     * falling back to the common properties when the computer has not been scanned.
     */
    public Hashtable getAvailableHardwares(Long resourceID){
        if (!computerDetailsService.isComputerScanned(resourceID)) {
            return computerDetailsService.getCommonComputerProps(resourceID);
        }
        Hashtable availableHardwares = new Hashtable<>();
        // Starts from the per-computer component rows, then joins to the hardware and component
        // type tables, so only kinds with at least one component on this computer appear.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvHWComponent"));
        // Inner joins drop component rows without a matching hardware row or type, so such rows
        // never add a kind.
        selectQuery.addJoin(new Join("InvHWComponent", "InvHW", new String[]{"HW_ID"}, new String[]{"HW_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("InvHW", "InvComponentType", new String[]{"COMPONENT_TYPE"}, new String[]{"COMPONENT_TYPE"}, Join.INNER_JOIN));
        Column componentTypeCol = new Column("InvComponentType","COMPONENT_TYPE");
        // DISTINCT on the type column keeps one row per kind, even when the computer has several
        // components of that kind, such as two monitors.
        selectQuery.addSelectColumn(componentTypeCol.distinct());
        selectQuery.addSelectColumn(Column.getColumn("InvComponentType", "COMPONENT_LABEL"));
        // Sorted by label ascending in the query; the results are then stored in a Hashtable.
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("InvComponentType", "COMPONENT_LABEL"), Boolean.TRUE));
        // Restricts the rows to components recorded for this resource id.
        selectQuery.setCriteria(new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
        DataSet dataSet = null;
        Connection connection = null;
        try {
            // The connection and data set opened here are closed in the finally block below, on
            // both success and failure.
            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataSet.next()){
                // Columns are read by 1-based position: the first is the component type used as
                // the key, the second is its label used as the value.
                availableHardwares.put(dataSet.getValue(1), dataSet.getValue(2));
            }
        }  catch (QueryConstructionException e) {
            SyMLogger.error(logger, sourceClass, "getHardwareDetails",
                    "Exception occurred while getting list of available hardware for the resource " + resourceID, e);
        }  catch (SQLException e) {
            SyMLogger.error(logger, sourceClass, "getHardwareDetails",
                    "Exception occurred while getting list of available hardware for the resource " + resourceID, e);
        } finally {
            // The data set is closed before its connection; a failure while closing is logged and
            // does not change the returned map.
            try {
                if(dataSet != null) {
                    dataSet.close();
                }
                if(connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                SyMLogger.error(logger, sourceClass, "getHardwareDetails",
                        "Exception occurred while getting list of available hardware for the resource " + resourceID, e);
            }
        }
        // After a query error this holds whatever rows were read before the failure, possibly
        // none, rather than an error.
        return availableHardwares;
    }

}
