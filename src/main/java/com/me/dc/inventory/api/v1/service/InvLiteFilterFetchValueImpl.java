/*
 * Builds the option lists for inventory lite filters. fetchValuesForFilter reads an optional
 * resourceID and softwareID from the request parameters, picks a branch by filter name, gets
 * values from one or more helpers and wraps them in a DCLiteFilter with a localized display name.
 * Most helpers build a SelectQuery on inventory tables, run it through RelationalAPI or the
 * persistence layer, and turn each row into a DCLiteFilterValue key and display pair; two helpers
 * return fixed lists instead. Each helper catches and logs its own exceptions and returns whatever
 * it collected, so a failed query gives an empty or partial list rather than an error. The
 * dispatcher also falls back to a bare DCLiteFilter carrying only the name.
 */
package com.me.dc.inventory.api.v1.service;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.usb.USBDataUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.common.api.v1.model.DCLiteFilter;
import com.me.dc.common.api.v1.model.DCLiteFilterGroup;
import com.me.dc.common.api.v1.model.DCLiteFilterValue;
import com.me.dc.common.api.v1.service.DCGeneralLiteFilterValueFetchImpl;
import com.me.dc.common.api.v1.service.DCLiteFilterFetchValue;
import com.me.dc.uac.api.v1.model.DCUser;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MultivaluedMap;

/**
 * Keeps no per-call state in fields, so each call builds its own queries and lists from its
 * arguments alone.
 */
public class InvLiteFilterFetchValueImpl implements DCLiteFilterFetchValue
{
    /**
     * Shared static logger; every catch block in this class reports at SEVERE and then carries on
     * with a fallback value.
     */
    private static Logger logger = Logger.getLogger(InvLiteFilterFetchValueImpl.class.getName());
    
    /**
     * Returns the filter for filterName, filled with the values and groups that suit the given
     * user and request parameters. An unknown name, a null name or any exception thrown while
     * resolving the parameters or building the filter all end at the final return, which gives a
     * DCLiteFilter with no values.
     */
    @Override
    public DCLiteFilter fetchValuesForFilter(String filterName, DCUser dcUser, MultivaluedMap paramMap)
    {
        // Shared helper that supplies domain, branch office and alert type values; the
        // inventory-specific lists come from this class's own fetch methods.
        DCGeneralLiteFilterValueFetchImpl generalLiteFilterImpl = new DCGeneralLiteFilterValueFetchImpl();
        try
        {
            // Each parameter is a list of strings and only its first element is read. A missing
            // key gives null, while an empty list or a non-numeric value throws and ends in the
            // empty fallback filter. For example, resourceID=["101"] becomes 101L.
            List resIDList = (List) paramMap.get("resourceID");
            List softwareIDList = (List) paramMap.get("softwareID");
            Long softwareID = softwareIDList == null ? null : Long.valueOf((String)softwareIDList.get(0)); 
            Long resourceID = resIDList == null ? null : Long.valueOf((String)resIDList.get(0));
            // isWindows stays false when no resourceID is sent, and only the software branch reads
            // it.
            boolean isWindows = false;
            if(resourceID != null){
                // The OS type is looked up whenever a resourceID is present, whatever the filter
                // name, and code 1 is the one treated as Windows.
                int osType = InvDBUtil.getInstance().getOSType(resourceID);
                isWindows = osType == 1;
            }
            // A String switch throws NullPointerException on a null filterName; the outer catch
            // logs it and the method returns the empty filter.
            switch (filterName) {
                // Two groups in fixed order, domain first and branch office second, each filled
                // from the user's own mapped values.
                case "domainBranchFilter":
                    List<DCLiteFilterValue> domainFilterValue = generalLiteFilterImpl.fetchUserMappedDomainValues(dcUser);
                    List<DCLiteFilterValue> branchFilterValue = generalLiteFilterImpl.fetchUserMappedBranchOfficeValue(dcUser); 
                    DCLiteFilter dcLiteFilter = new DCLiteFilter(filterName); 
                    DCLiteFilterGroup  domainGroup = new DCLiteFilterGroup("domain"); 
                    DCLiteFilterGroup  branchGroup = new DCLiteFilterGroup("branchOffice"); 
                    List<DCLiteFilterGroup> filterGroupList = new ArrayList<>();
                    domainGroup.setDisplayName(I18N.getMsg("dc.inv.common._DomainName"));  
                    domainGroup.setValues(domainFilterValue);  
                    branchGroup.setDisplayName(I18N.getMsg("dc.common.REMOTE_OFFICE"));  
                    branchGroup.setValues(branchFilterValue);  
                    filterGroupList.add(domainGroup);
                    filterGroupList.add(branchGroup);
                    // The groups become the filter's content here, so this filter is built without
                    // a single top-level value list.
                    dcLiteFilter.setFilterGroups(filterGroupList); 
                    return dcLiteFilter;
                case "manufacturer" :
                    // The manufacturer list is narrowed to the user's computers unless the user
                    // holds the all-computers role.
                    List<DCLiteFilterValue> manufacturerVal = fetchManufacturerList(dcUser);
                    return new DCLiteFilter(filterName,filterName,I18N.getMsg("dc.common.ALL_MANUFACTURER"),manufacturerVal);
                case "hardwareType" :
                    List<DCLiteFilterValue> hardwareVal = fetchHardwareTypes(dcUser);
                    return new DCLiteFilter(filterName,filterName,I18N.getMsg("dc.common.HARDWARE_TYPE"),hardwareVal);
                case "deviceType" :
                    // resourceID only reaches the helper's log message; the query there lists
                    // every device type.
                    List<DCLiteFilterValue> deviceTypeVal = fetchDeviceDriveType(resourceID);
                    return new DCLiteFilter(filterName,filterName,I18N.getMsg("dc.inv.driver.DEVICE_TYPE"),deviceTypeVal);
                // Group order in the result is access type (Windows computers only), then software
                // type, then category. The category group is built first but added last.
                case "software":
                    List<DCLiteFilterValue> categories = fetchSoftwareCategories(); 
                    DCLiteFilter softwareFilter = new DCLiteFilter(filterName); 
                    DCLiteFilterGroup categoryGroup = new DCLiteFilterGroup("category"); 
                    DCLiteFilterGroup accessTypeGrp = new DCLiteFilterGroup("accessType"); 
                    DCLiteFilterGroup swTypeGroup = new DCLiteFilterGroup("swType");
                    List<DCLiteFilterGroup> swFilterGroupList = new ArrayList<>();
                    categoryGroup.setDisplayName(I18N.getMsg("dc.inv.views.common.Software_Category"));  
                    categoryGroup.setValues(categories);  
                    // The access type group is left out entirely for non-Windows or unknown
                    // computers rather than sent empty.
                    if(isWindows){
                        accessTypeGrp.setDisplayName(I18N.getMsg("dc.inv.views.soft_acc_type"));  
                        accessTypeGrp.setValues(fetchSWAccessTypeList(dcUser));  
                        swFilterGroupList.add(accessTypeGrp); 
                    }
                    swTypeGroup.setDisplayName(I18N.getMsg("dc.common.SOFTWARE_TYPE"));  
                    swTypeGroup.setValues(fetchSWLiceType());  
                    swFilterGroupList.add(swTypeGroup);
                    swFilterGroupList.add(categoryGroup);  
                    softwareFilter.setFilterGroups(swFilterGroupList); 
                    
                    return softwareFilter;
                // Same groups as the software branch but never with the access type group, so the
                // result holds only software type and category.
                case "metroSWType":
                    List<DCLiteFilterValue> metroSWType = fetchSoftwareCategories(); 
                    DCLiteFilter metroSWFilter = new DCLiteFilter(filterName); 
                    DCLiteFilterGroup metroCategoryGroup = new DCLiteFilterGroup("category"); 
                    DCLiteFilterGroup metroSWTypeGroup = new DCLiteFilterGroup("swType");
                    List<DCLiteFilterGroup> metroSWList = new ArrayList<>();
                    
                    metroCategoryGroup.setDisplayName(I18N.getMsg("dc.inv.views.common.Software_Category"));  
                    metroCategoryGroup.setValues(metroSWType);  
                    metroSWTypeGroup.setDisplayName(I18N.getMsg("dc.common.SOFTWARE_TYPE"));  
                    metroSWTypeGroup.setValues(fetchSWLiceType());  
                    metroSWList.add(metroSWTypeGroup);
                    metroSWList.add(metroCategoryGroup);  
                    metroSWFilter.setFilterGroups(metroSWList); 
                    
                    return metroSWFilter;
                case "systemUsers":
                    // Passes "installedUser" rather than the filter name as the second constructor
                    // argument.
                    List<DCLiteFilterValue> userList = fetchInvSystemUserDetails(resourceID);
                    return new DCLiteFilter(filterName,"installedUser",I18N.getMsg("dc.inv.swSummary.SYS_USERS"),userList);
                case "logicalDrive":
                    List<DCLiteFilterValue> logicalDrives = fetchLogicalDriveList(resourceID);
                    return new DCLiteFilter(filterName,"LOGICAL_DRIVE",I18N.getMsg("dc.inv.LOGICAL_DRIVE"),logicalDrives);
                case "usbDevices":
                    List<DCLiteFilterValue> usbDevices = fetchUSBDeviceType(resourceID);
                    // The returned filter is named "deviceFilter", not the requested "usbDevices".
                    return new DCLiteFilter("deviceFilter","deviceFilter",I18N.getMsg("dc.inv.driver.DEVICE_TYPE"),usbDevices);
                case "usbManufacturers":
                    List<DCLiteFilterValue> usbManufacturers = fetchUSBManufacturers(resourceID);
                    // The returned filter is named "MANUFACTURER_FILTER", not the requested
                    // "usbManufacturers".
                    return new DCLiteFilter("MANUFACTURER_FILTER","MANUFACTURER_FILTER",I18N.getMsg("dc.common.MANUFACTURER"),usbManufacturers);
                case "memberSoftware":
                    // softwareID is null when the request has no softwareID parameter, and it is
                    // passed on as is.
                    List<DCLiteFilterValue> memberSoftwares = fetchMemberSoftwares(softwareID);
                    return new DCLiteFilter(filterName,filterName,I18N.getMsg("dc.common.ALL_MEMBER_SOFTWARES"),memberSoftwares);
                case "alertType": 
                    // Only the inventory module's alert types are requested.
                    List<Integer> moduleIDList = new ArrayList<>();
                    moduleIDList.add(AlertConstants.INVENTORY_MODULE_ID);
                    List<DCLiteFilterValue> alertType = generalLiteFilterImpl.fetchAlertTypes(moduleIDList);
                    return new DCLiteFilter(filterName,filterName,I18N.getMsg("dc.inv.views.common.Alert_Type"),alertType);
                case "certificateIssuers":
                    // Issuers are scoped by the customer that owns the resource, not by the
                    // resource itself.
                    List<DCLiteFilterValue> certificateIssuers = fetchCertificateIssuers(resourceID);
                    return new DCLiteFilter(filterName,filterName,I18N.getMsg("dc.inv.ISSUED_BY"),certificateIssuers);
                case "osArchitecture":
                    // Not scoped to any resource or user; every architecture recorded for any
                    // software is offered.
                    List<DCLiteFilterValue> osArchitecture = fetchOSArchitecture();
                    return new DCLiteFilter(filterName,filterName,I18N.getMsg("dc.common.SOFTWARE_ARCHITECTURE"),osArchitecture);
                case "userDomain":
                    List<DCLiteFilterValue> userDomains = fetchUserDomains(resourceID);
                    DCLiteFilter filter = new DCLiteFilter(filterName,filterName,I18N.getMsg("desktopcentral.common.all_domains"),userDomains);
                    return filter;
                
            }
        }
        catch (Exception ex)
        {
            // Only logged; control then falls through to the empty filter below.
            logger.log(Level.SEVERE, "Exception while fetching values for Filter: " + filterName, ex);
        }
        // Reached both for filter names the switch does not handle and after any exception above.
        return new DCLiteFilter(filterName);
    }

    /**
     * Lists manufacturers that have hardware rows, sorted by name in ascending order, with the ID
     * as key and the name as display text. A null dcUser throws before the try block, so that
     * exception goes to the caller.
     */
    public List<DCLiteFilterValue> fetchManufacturerList(DCUser dcUser)
    {
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvHW"));
        Long loginID = dcUser.getLoginID();
        List<DCLiteFilterValue> manufacturerList = new ArrayList<>();
        selectQuery.addJoin(new Join("InvHW", "InvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.INNER_JOIN));
        // Users without the All_Managed_Computer role only see manufacturers of hardware
        // components found on computers mapped to their login ID, which takes two extra joins
        // through InvHWComponent and UserResourceMapping.
        if (!dcUser.isUserInRole("All_Managed_Computer")) {
            selectQuery.addJoin(new Join("InvHW", "InvHWComponent", new String[]{"HW_ID"}, new String[]{"HW_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvHWComponent", "UserResourceMapping", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.setCriteria(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
        }
        Column manufacturerColumn = Column.getColumn("InvManufacturer", "MANUFACTURER_NAME");
        // The ID is selected as distinct because one manufacturer can reach the result through
        // many hardware rows, components and computers.
        selectQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_ID").distinct());
        selectQuery.addSelectColumn(manufacturerColumn);
        SortColumn sortColumn = new SortColumn(manufacturerColumn, Boolean.TRUE);
        List sortColList = new ArrayList();
        sortColList.add(sortColumn);
        selectQuery.addSortColumns(sortColList);
        // Try-with-resources closes the DataSet and then the Connection, even when reading a row
        // fails.
        try (Connection conn = relationalAPI.getConnection(); DataSet dataSet = relationalAPI.executeQuery(selectQuery, conn)) {
            while (dataSet.next()) {
                DCLiteFilterValue<Long, String> dcLiteFilterValue = new DCLiteFilterValue();
                // Positional indexes follow the addSelectColumn order: 1 is the manufacturer ID
                // and 2 is its name.
                dcLiteFilterValue.setKey((Long) dataSet.getValue(1));
                dcLiteFilterValue.setDisplayName((String) dataSet.getValue(2));
                manufacturerList.add(dcLiteFilterValue);
            }
            
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetching manufacturer list", ex);
        }
        return manufacturerList;
    }
    
    /**
     * Lists hardware types that have at least one InvHW row, matched on HARDWARE_TYPE equal to
     * COMPONENT_TYPE, sorted by description. The user argument does not narrow this query.
     */
    public List<DCLiteFilterValue> fetchHardwareTypes(DCUser dcUser){
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvHardwareType"));
        List<DCLiteFilterValue> hardwareList = new ArrayList<>();
        selectQuery.addJoin(new Join("InvHardwareType", "InvHW", new String[]{"HARDWARE_TYPE"}, new String[]{"COMPONENT_TYPE"}, Join.INNER_JOIN));
        // The description is selected first and made distinct, so one entry is returned for each
        // description.
        Column hwTypes = new Column("InvHardwareType", "DESCRIPTION").distinct();
        selectQuery.addSelectColumn(hwTypes);
        selectQuery.addSelectColumn(Column.getColumn("InvHardwareType", "HARDWARE_TYPE"));
        SortColumn sortColumn = new SortColumn(hwTypes, Boolean.TRUE);
        List sortColList = new ArrayList();
        sortColList.add(sortColumn);
        selectQuery.addSortColumns(sortColList);
        try (Connection conn = relationalAPI.getConnection(); DataSet dataSet = relationalAPI.executeQuery(selectQuery, conn)){
            while (dataSet.next()) {
                DCLiteFilterValue<Integer, String> dcLiteFilterValue = new DCLiteFilterValue();
                // The indexes are swapped compared with fetchManufacturerList: column 2 holds the
                // Integer type code used as key and column 1 the description.
                dcLiteFilterValue.setKey((Integer) dataSet.getValue(2));
                dcLiteFilterValue.setDisplayName((String) dataSet.getValue(1));
                hardwareList.add(dcLiteFilterValue);
            }
            
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetching hardware list", ex);
        }
        return hardwareList;
    }
    
    /**
     * Lists every row of InvDeviceType sorted by type name, with the type ID as key. Rows are read
     * by column name rather than by position.
     */
    public List<DCLiteFilterValue> fetchDeviceDriveType(Long  resourceID){
        List<DCLiteFilterValue> deviceDriverList = new ArrayList<>();
        RelationalAPI relapi = RelationalAPI.getInstance();
        SelectQuery selquery = new SelectQueryImpl(Table.getTable("InvDeviceType"));
        Column typeIDCol = Column.getColumn("InvDeviceType", "DEVICE_TYPE_ID");
        Column typeNameCol = Column.getColumn("InvDeviceType", "DEVICE_TYPE");
        SortColumn sortCol = new SortColumn(typeNameCol, true);
        selquery.addSelectColumn(typeIDCol);
        selquery.addSelectColumn(typeNameCol);
        selquery.addSortColumn(sortCol);
        try(Connection connection = relapi.getConnection();DataSet dataSet  = relapi.executeQuery(selquery,connection )){
            while(dataSet.next()){
                DCLiteFilterValue<Long, String> deviceType = new DCLiteFilterValue();
                deviceType.setKey((Long) dataSet.getValue("DEVICE_TYPE_ID"));
                deviceType.setDisplayName((String)dataSet.getValue("DEVICE_TYPE"));
                deviceDriverList.add(deviceType);
            }
        }catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetching Device Driver Type list for Resoruce: " + resourceID, ex);
        }
        return deviceDriverList;
    }
    
    /**
     * Gets all software categories sorted by stored name and adds a "Not assigned" entry at the
     * front, under the String key "notAssigned" among Long category IDs. If the query fails, the
     * list stays empty and has no "Not assigned" entry either.
     */
    public List<DCLiteFilterValue> fetchSoftwareCategories(){
        List<DCLiteFilterValue> swCategoryList = new ArrayList<>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWCategory"));
        SortColumn sortColumn = new SortColumn(Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME"), true);
        query.addSortColumn(sortColumn);
        // The null table with "*" selects every column of InvSWCategory, which the persistence
        // layer needs to return full rows in the DataObject.
        query.addSelectColumn(Column.getColumn(null, "*"));
        try  {
                    DataObject dataObject = SyMUtil.getPersistence().get(query);
                    Iterator iterator = dataObject.getRows("InvSWCategory");
                    DCLiteFilterValue notAssignedValue = new DCLiteFilterValue<>("notAssigned", I18N.getMsg("dc.common.NOT_ASSIGNED"));
                    swCategoryList.add(notAssignedValue);
                    while (iterator.hasNext()) {
                        DCLiteFilterValue dcLiteFilterValue = new DCLiteFilterValue();
                        Row row = (Row) iterator.next();
                        Long categoryId = (Long) row.get("SW_CATEGORY_ID");
                        // The stored category name is used as an I18N key. Sorting uses the stored
                        // name, so the translated names may not appear in alphabetical order.
                        String categoryName = I18N.getMsg((String) row.get("SW_CATEGORY_NAME"));
                        dcLiteFilterValue.setKey(categoryId);
                        dcLiteFilterValue.setDisplayName(categoryName);
                        swCategoryList.add(dcLiteFilterValue);
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception while fetching swCategoryList", ex);
                } 
        return swCategoryList;
    }
    
    /**
     * Fixed list of license type codes 0 to 3 that does not touch the database. It is shown in the
     * order Licensed (3), Commercial (1), Non-commercial (2), Unidentified (0), and the try block
     * only guards the message lookups.
     */
    public List<DCLiteFilterValue> fetchSWLiceType(){
        List<DCLiteFilterValue> licenseTypeList = new ArrayList<>();
        try {
            DCLiteFilterValue unidentified = new DCLiteFilterValue(new Long(0),I18N.getMsg("dc.common.UNIDENTIFIED"));
            DCLiteFilterValue commercial = new DCLiteFilterValue(new Long(1),I18N.getMsg("dc.inv.sw.COMMERCIAL"));
            DCLiteFilterValue nonCommercial = new DCLiteFilterValue(new Long(2),I18N.getMsg("dc.common.NON_COMMERCIAL"));
            DCLiteFilterValue licensed = new DCLiteFilterValue(new Long(3),I18N.getMsg("dc.inv.SWCategory_Licensed"));
            licenseTypeList.add(licensed);
            licenseTypeList.add(commercial);
            licenseTypeList.add(nonCommercial);
            licenseTypeList.add(unidentified);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetching SW License Type list", ex);
        }
        return licenseTypeList;
    }
    
    /**
     * Fixed access type list: Allowed (1), then Prohibited (2) only for users in the PhbtSW_Epr
     * role, then Not assigned (0). For example, a user without that role gets [Allowed 1, Not
     * assigned 0].
     */
    public List<DCLiteFilterValue> fetchSWAccessTypeList(DCUser dcUser){
        List<DCLiteFilterValue> accessTypeList = new ArrayList<>();
        try {
            DCLiteFilterValue notAssigned = new DCLiteFilterValue(new Long(0),I18N.getMsg("dc.common.NOT_ASSIGNED"));
            DCLiteFilterValue allowed = new DCLiteFilterValue(new Long(1),I18N.getMsg("dc.common.ALLOWED"));
            DCLiteFilterValue prohibited;
            accessTypeList.add(allowed);
            if(dcUser.isUserInRole("PhbtSW_Epr")){ 
               prohibited = new DCLiteFilterValue(new Long(2),I18N.getMsg("dc.common.PROHIBITED"));
               accessTypeList.add(prohibited); 
            }
            
            accessTypeList.add(notAssigned); 
            
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetching SW License Type list", ex);
        }
        return accessTypeList;
    }
    
    /**
     * Lists the users of one computer that have at least one installed-software relation, keyed by
     * their component ID. A synthetic "System" entry with key -1 is placed first.
     */
    public List<DCLiteFilterValue> fetchInvSystemUserDetails(Long resourceID){
         List<DCLiteFilterValue> systemUserDetails = new ArrayList<>();
         SelectQuery query = new SelectQueryImpl(Table.getTable("InvSystemUsers"));
         // The inner join to InvSWInstalledToUserRel drops users of that computer who have no
         // installed-software relation.
         query.addJoin(new Join("InvSystemUsers", "InvSWInstalledToUserRel", new String[]{"COMPONENT_ID"}, new String[]{"USER_COMPONENT_ID"}, Join.INNER_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("InvSystemUsers", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
         query.addSelectColumn(Column.getColumn(null, "*"));
         try{
             DCLiteFilterValue systemUser = new DCLiteFilterValue(new Long(-1),I18N.getMsg("dc.common.SYSTEM")); 
             // Uses the lite persistence handle, while fetchSoftwareCategories uses the full one.
             DataObject dataObject = SyMUtil.getPersistenceLite().get(query);
             Iterator iterator = dataObject.getRows("InvSystemUsers");
             // The "System" entry is added only after the query succeeds, so a failed query gives
             // an empty list.
             systemUserDetails.add(systemUser); 
             while(iterator.hasNext()){
                 DCLiteFilterValue userDetails = new DCLiteFilterValue();
                 Row userDetailsRow = (Row)iterator.next();
                 userDetails.setKey(userDetailsRow.get("COMPONENT_ID")); 
                 userDetails.setDisplayName(userDetailsRow.get("NAME")); 
                 systemUserDetails.add(userDetails);
             }
         }catch(Exception ex){
            logger.log(Level.SEVERE, "Exception while fetching SW License Type list", ex);
         }  
        return systemUserDetails;
    }
    
    /**
     * Lists the distinct logical drives of one computer from its file-scan summary, leaving out
     * the aggregate row stored as "ALL". Each entry uses the drive text as both key and display
     * name.
     */
    public List<DCLiteFilterValue> fetchLogicalDriveList(Long resourceID){
         List<DCLiteFilterValue> logicalDriveList = new ArrayList<>();
         RelationalAPI relationalAPI = RelationalAPI.getInstance();
         SelectQuery query = new SelectQueryImpl(new Table("InvComputerFileScanSummary"));
         query.addSelectColumn(Column.getColumn("InvComputerFileScanSummary", "LOGICAL_DRIVE").distinct());
         query.setCriteria(new Criteria(Column.getColumn("InvComputerFileScanSummary", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL)
                 .and(new Criteria(Column.getColumn("InvComputerFileScanSummary", "LOGICAL_DRIVE"), "ALL", QueryConstants.NOT_EQUAL)));
         try (Connection connection = relationalAPI.getConnection();DataSet dataSet  = relationalAPI.executeQuery(query,connection);){
             while(dataSet.next())
            {
                // keep only the drive part before the first backslash
                String logicalDrive = (dataSet.getAsString(1)).split("\\\\")[0];
                // For example, a stored value of "D:\" splits into ["D:"] and gives the entry
                // ("D:", "D:"). A null value throws, and the list gathered so far is returned.
                logicalDriveList.add(new DCLiteFilterValue(logicalDrive, logicalDrive));
            }
         } catch (Exception ex) {
                 logger.log(Level.SEVERE, "Exception while fetching logicalDriveList for Resource: " + resourceID, ex);
             }
       
        return logicalDriveList;
    }
    
    /**
     * Takes device types from the DataObject that USBDataUtil returns for the resource and uses
     * each type string as both key and display name. A failure in that lookup is logged and gives
     * an empty or partial list.
     */
    public List<DCLiteFilterValue> fetchUSBDeviceType(Long resourceID) 
    {
        List<DCLiteFilterValue> usbDeviceList = new ArrayList<>();
        try 
        {
            DataObject dataObject = USBDataUtil.getInstance().getDeviceTypeDO(resourceID);
            Iterator iterator = dataObject.getRows("InvUSBDeviceTypes");
            while (iterator.hasNext()) 
            {
                Row deviceRow = (Row)iterator.next();
                String deviceType = (String)deviceRow.get("DEVICE_TYPE");
                DCLiteFilterValue usbTypes = new DCLiteFilterValue(deviceType, deviceType);
                usbDeviceList.add(usbTypes);
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetching fetchUSBDeviceType for Resource: " + resourceID, ex);
        }
        return usbDeviceList;
    }
    
    /**
     * Lists distinct USB device manufacturers, using the name as both key and display text. Only
     * devices with at least one InvUSBDeviceEvents row count because of the inner join.
     */
    public List<DCLiteFilterValue> fetchUSBManufacturers(Long resourceID) 
    {
        List<DCLiteFilterValue> usbManufacturers = new ArrayList<>();
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
                SelectQuery query = new SelectQueryImpl(Table.getTable("InvUSBDeviceDetails"));
                query.addJoin(new Join("InvUSBDeviceDetails", "InvUSBDeviceEvents", new String[]{"USB_DEVICE_ID"}, new String[]{"USB_DEVICE_ID"}, Join.INNER_JOIN));
                query.addSelectColumn(Column.getColumn("InvUSBDeviceDetails", "DEVICE_MANUFACTURER"));
                // With no resourceID, no criteria is set, so manufacturers across all resources
                // are returned.
                if (resourceID != null) {
                    Criteria criteria = new Criteria(Column.getColumn("InvUSBDeviceEvents", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                    query.setCriteria(criteria);
                }
                // Distinct on the whole query, which holds one column, so each manufacturer name
                // appears once.
                query.setDistinct(true);
        try (Connection connection = relationalAPI.getConnection(); 
               DataSet dataSet  = RelationalAPI.getInstance().executeQuery(query, connection)) 
        {
            while (dataSet.next()) 
            {
                String manufacturer = (String)dataSet.getValue("DEVICE_MANUFACTURER");
                usbManufacturers.add(new DCLiteFilterValue(manufacturer, manufacturer));
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetching fetchUSBManufacturers for Resource: " + resourceID, ex);
        }
        return usbManufacturers;
    }
    
    /**
     * Lists the InvSW rows tied through SOFTWARE_ID to the managed software whose MANAGED_SW_ID
     * equals softwareID, sorted by name, as (software ID, name) pairs.
     */
    public List<DCLiteFilterValue> fetchMemberSoftwares(Long softwareID)
    {
        List<DCLiteFilterValue> memberSoftwares = new ArrayList<>();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
        selectQuery.addJoin(new Join("InvSW", "InvManagedSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
        SortColumn sortCol = new SortColumn("InvSW", "SOFTWARE_NAME", true);
        selectQuery.addSortColumn(sortCol); 
                Column col = Column.getColumn("InvManagedSW", "MANAGED_SW_ID");
                // softwareID is matched against MANAGED_SW_ID, not SOFTWARE_ID, so callers pass
                // the managed software's ID.
                Criteria crit = new Criteria(col, softwareID, QueryConstants.EQUAL);
                          
                selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
                selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
                selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));
                selectQuery.addSelectColumn(Column.getColumn("InvSW", "INSTALLED_FORMAT"));
                selectQuery.setCriteria(crit);
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        try (Connection connection = relationalAPI.getConnection(); 
                DataSet dataSet  = RelationalAPI.getInstance().executeQuery(selectQuery, connection)) 
        {
            while (dataSet.next()) 
            {
                String softwareName = (String)dataSet.getValue("SOFTWARE_NAME");
                Long memberSoftwareID = (Long)dataSet.getValue("SOFTWARE_ID");
                memberSoftwares.add(new DCLiteFilterValue(memberSoftwareID, softwareName));
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetchMemberSoftwares for Softwares: " + softwareID, ex);
        }
        return memberSoftwares;
    }
    
    /**
     * Lists distinct certificate issuers, sorted in ascending order, for certificates of the
     * resource's customer that are linked to at least one computer through InvCertToComputerRel.
     */
    private List<DCLiteFilterValue> fetchCertificateIssuers(Long resourceID) {
        List<DCLiteFilterValue> certificateIssuers = new ArrayList<>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvCertificates"));
            query.addJoin(new Join("InvCertificates", "InvCertToComputerRel", new String[]{"CERTIFICATE_ID"}, new String[]{"CERTIFICATE_ID"}, Join.INNER_JOIN));
            // The customer lookup sits inside the try block, so its failure is logged and gives an
            // empty list.
            Long customerID = InvDBUtil.getCustomerIDFromResource(resourceID);
            Criteria custCrit = new Criteria(Column.getColumn("InvCertificates", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            query.setCriteria(custCrit);
            SortColumn sortColumn = new SortColumn(Column.getColumn("InvCertificates", "ISSUED_BY"), true);
            query.addSortColumn(sortColumn);
            query.setDistinct(true);
            query.addSelectColumn(Column.getColumn("InvCertificates", "ISSUED_BY"));
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            // The inner try-with-resources closes the query resources, and its exceptions reach
            // the outer catch.
            try (Connection connection = relationalAPI.getConnection(); DataSet dataSet = RelationalAPI.getInstance().executeQuery(query, connection)) {
                while(dataSet.next()) {
                    String issuer = (String)dataSet.getValue("ISSUED_BY");
                    certificateIssuers.add(new DCLiteFilterValue(issuer, issuer));
                }
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetchCertificateIssuers: ", ex);
        }
        return certificateIssuers;
    }
    
    /**
     * Distinct architecture strings across all software that has both an InvSWExtn row and an
     * InvSW row, unsorted and not limited to any computer. Each string serves as both key and
     * display name.
     */
    private List<DCLiteFilterValue> fetchOSArchitecture() {
            List<DCLiteFilterValue> osArchitecture = new ArrayList<>();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWExtn"));
            Join invSWJoin = new Join("InvSWExtn", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(invSWJoin);
            selectQuery.addSelectColumn(Column.getColumn("InvSWExtn", "ARCHITECTURE").distinct());
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            try (Connection connection = relationalAPI.getConnection(); 
                    DataSet dataSet = relationalAPI.executeQuery(selectQuery, connection)) {
                while (dataSet.next()) 
                {
                    String swArchitecture = (String)dataSet.getValue(1);
                    DCLiteFilterValue filterValue = new DCLiteFilterValue(swArchitecture, swArchitecture);
                    osArchitecture.add(filterValue);
                }
            }
            catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception while fetchOSArchitecture: ", ex);
            }
            return osArchitecture;
        }
    
    /**
     * Lists the distinct DOMAIN values of the system users recorded for one computer. The join to
     * Resource lets the criteria match the computer through Resource.RESOURCE_ID.
     */
    private List<DCLiteFilterValue> fetchUserDomains(Long resourceID) 
    {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSystemUsers"));
            Join componentJoin = new Join("InvSystemUsers", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            Criteria resourceCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            
            selectQuery.addJoin(componentJoin);
            selectQuery.addSelectColumn(Column.getColumn("InvSystemUsers", "DOMAIN").distinct());
            selectQuery.setCriteria(resourceCriteria);
            
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            List<DCLiteFilterValue> userDomains = new ArrayList<>();
            try (Connection connection = relationalAPI.getConnection(); 
                    DataSet dataSet = relationalAPI.executeQuery(selectQuery, connection)) 
            {
                while (dataSet.next()) 
                {
                    String userDomain = (String)dataSet.getValue(1);
                    // The domain string is both key and display name, so selecting one domain
                    // filters by its exact text.
                    userDomains.add(new DCLiteFilterValue(userDomain, userDomain));
                }
            }
            catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception while fetchUserDomains: ", ex);
            }
            return userDomains;
        }

}
