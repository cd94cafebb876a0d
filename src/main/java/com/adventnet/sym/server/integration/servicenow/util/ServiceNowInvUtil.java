/*
 * Collects one computer's inventory as JSON for sending to ServiceNow, alongside fixed maps that
 * pair ServiceNow field names with inventory property names. Computer and installed-software data
 * come from inventory API calls run through APIUtil, network adapters come from a direct database
 * query, and installed-software records are assembled from two cached maps. Every fetch keys on
 * the static ServiceNowInvDataHandler.computerResourceID, and the adapter and installation records
 * also take ServiceNowInvDataHandler.computerSysID, so both must be set for the target computer
 * before these methods are called. The adapter query also stores manufacturer and hardware lookup
 * maps in the cache with type 2, the same type used to read the software maps.
 */
package com.adventnet.sym.server.integration.servicenow.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.integration.servicenow.ServiceNowInvDataHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.APIRequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceNowInvUtil
{
    private static ServiceNowInvUtil serviceNowInvUtil=null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call; the class keeps no per-instance state, so any instance behaves the same.
     */
    public static ServiceNowInvUtil getInstance()
    {
        if(serviceNowInvUtil == null)
        {
            serviceNowInvUtil= new ServiceNowInvUtil();
        }
        return serviceNowInvUtil;
    }
    
    /**
     * Maps the ServiceNow computer field names to the inventory
     * property names whose values are sent to ServiceNow.
     */
    public  HashMap computerProperties()
    {
        HashMap computerProperties=new HashMap();
        computerProperties.put("asset_tag", "asset_tag");
        computerProperties.put("cpu_count", "no_of_processors");
        computerProperties.put("disk_space", "total_size_gb");
        computerProperties.put("ip_address", "ip_address");
        computerProperties.put("location", "location");
        computerProperties.put("mac_address", "mac_address");
        computerProperties.put("manufacturer", "manufacturer_name");
        computerProperties.put("model_id", "model");
        computerProperties.put("name", "resource_name");
        computerProperties.put("os", "software_name");
        computerProperties.put("os_service_pack", "service_pack");
        computerProperties.put("os_version", "os_version");
        computerProperties.put("ram", "total_ram_memory_mb");
        computerProperties.put("os_domain", "domain_netbios_name");
        computerProperties.put("serial_number", "servicetag");
        computerProperties.put("warranty_expiration","warranty_expiry_date");
        return computerProperties;
    }
    /**
     * Pairs each CPU field with an inventory property of the same name, so lookups through this
     * map leave names unchanged.
     */
    public HashMap cpuProperties()
    {
        HashMap cpuProperties=new HashMap();
        cpuProperties.put("cpu_name", "cpu_name");
        cpuProperties.put("cpu_manufacturer", "cpu_manufacturer");
        cpuProperties.put("cpu_speed", "cpu_speed");
        cpuProperties.put("cpu_type","cpu_type");
        cpuProperties.put("cpu_core_count","cpu_core_count");
        return cpuProperties;
    }
    /**
     * Its keys are exactly the ten keys that getNWAdapterDetails writes into each adapter JSON
     * object, each mapped to itself.
     */
    public HashMap nwAdapterProperties()
    {
        HashMap nwAdapterProperties=new HashMap();
        nwAdapterProperties.put("ip_default_gateway", "ip_default_gateway");
        nwAdapterProperties.put("netmask", "netmask");
        nwAdapterProperties.put("mac_manufacturer","mac_manufacturer");
        nwAdapterProperties.put("ip_address","ip_address");
        nwAdapterProperties.put("dns_domain","dns_domain");
        nwAdapterProperties.put("dhcp_enabled","dhcp_enabled");
        nwAdapterProperties.put("name","name");
        nwAdapterProperties.put("cmdb_ci","cmdb_ci");
        nwAdapterProperties.put("mac_address","mac_address");
        nwAdapterProperties.put("sys_id","sys_id");
        return nwAdapterProperties;
    }
    /**
     * Maps the user assignment field and the record sys_id each to the same name.
     */
    public HashMap userProperties(){
        HashMap userProp=new HashMap();
        userProp.put("assigned_to","assigned_to");
        userProp.put("sys_id","sys_id");
        return userProp;
    }
    /**
     * Maps ServiceNow software fields to inventory property names; name and version come from
     * software_name and software_version, while software_id and uninstall_string keep their own
     * names.
     */
    public HashMap softwareProperties()
    {
        HashMap computerProperties=new HashMap();
        computerProperties.put("manufacturer", "manufacturer_name");
        computerProperties.put("name", "software_name");
        computerProperties.put("version", "software_version");
        computerProperties.put("software_id", "software_id");
        computerProperties.put("uninstall_string","uninstall_string");
        return computerProperties;
    }
    /**
     * Its five keys match, one for one, the keys that getSoftwareInstalledDetails puts into each
     * installation object, each mapped to itself.
     */
    public HashMap softwareInstalledProperties()
    {
        HashMap computerProperties=new HashMap();
        computerProperties.put("installed_date", "installed_date");
        computerProperties.put("name", "name");
        computerProperties.put("installed_on", "installed_on");
        computerProperties.put("software", "software");
        computerProperties.put("uninstall_string", "uninstall_string");
        return computerProperties;
    }
    
    /**
     * Maps the ServiceNow name field to manufacturer_name and keeps manufacturer unchanged.
     */
    public HashMap manufacProperties()
    {
        HashMap manufacProperties=new HashMap();
        manufacProperties.put("name","manufacturer_name");
        manufacProperties.put("manufacturer","manufacturer");
        return manufacProperties;
    }
    
    /**
     * Runs the invcomputerssummary inventory API: the request mapper is built, the request
     * definition for that URI is looked up, and an APIRequest carrying residfilter and the
     * isservicenow flag is handed to APIUtil, whose output is cast to a JSONArray. The cast throws
     * a ClassCastException if the API returns any other type.
     */
    public JSONArray getComputerDetails() throws Exception
    {
        APIRequestMapper.createRequestMapper();
        RequestMapper.Entity.Request request = APIRequestMapper.getRequestForUri("inventory", "invcomputerssummary", "invcomputerssummary");
        APIRequest apiRequest=new APIRequest();
        HttpServletRequest httpServletRequest =apiRequest.getHttpServletRequest();
        HashMap parametersList=new HashMap();
        // Restricts the summary to the computer currently selected in ServiceNowInvDataHandler.
        parametersList.put("residfilter", ServiceNowInvDataHandler.computerResourceID);
        parametersList.put("isservicenow",Boolean.TRUE);
        apiRequest.setParameterList(parametersList);
        apiRequest.setRequest(request);
        apiRequest.setHttpServletRequest(httpServletRequest);
        apiRequest.setHttpServletResponse(null);
        APIUtil apiUtil=new APIUtil();
        apiUtil.handleMethodInvocation(apiRequest);
        JSONArray output = (JSONArray)apiUtil.getOutput();
        return output;
    }
    
    /**
     * Builds one JSON object per network adapter hardware entry of the current computer, using the
     * keys listed in nwAdapterProperties. A null componentIds selects adapters with no
     * ServiceNowInvHWComponent row, while a non-null array selects only adapters whose component
     * id is in it and that already have such a row. Returns null, not an empty array, when the
     * query finds no rows.
     */
    public JSONArray getNWAdapterDetails(String[] componentIds) throws Exception
    {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvHWComponent"));
        // Inner joins drop components that lack an adapter row, hardware row or manufacturer; the
        // two ServiceNow tables are left joined so unsynced components and manufacturers still
        // appear with null columns.
        selectQuery.addJoin(new Join("InvHWComponent","InvNetworkAdapter",new String[]{"COMPONENT_ID"},new String[]{"COMPONENT_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("InvHWComponent","InvHW",new String[]{"HW_ID"},new String[]{"HW_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("InvHW","InvManufacturer",new String[]{"MANUFACTURER_ID"},new String[]{"MANUFACTURER_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("InvManufacturer","ServiceNowInvManufacturer",new String[]{"MANUFACTURER_ID"},new String[]{"MANUFACTURER_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("InvHWComponent","ServiceNowInvHWComponent",new String[]{"COMPONENT_ID"},new String[]{"COMPONENT_ID"},Join.LEFT_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("InvHW", "HW_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvHW", "HW_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("InvHW", "MANUFACTURER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvNetworkAdapter", "COMPONENT_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvNetworkAdapter", "DEFAULT_IP_GATEWAY"));
        selectQuery.addSelectColumn(Column.getColumn("InvNetworkAdapter", "IP_SUBNET"));
        selectQuery.addSelectColumn(Column.getColumn("InvNetworkAdapter", "IP_ADDR"));
        selectQuery.addSelectColumn(Column.getColumn("InvNetworkAdapter", "DNS_DOMAIN"));
        selectQuery.addSelectColumn(Column.getColumn("InvNetworkAdapter", "IS_DHCP_ENABLED"));
        selectQuery.addSelectColumn(Column.getColumn("InvHWComponent", "COMPONENT_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvHWComponent", "HW_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvHWComponent", "DEVICE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvManufacturer", "MANUFACTURER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvManufacturer", "SYS_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvHWComponent", "COMPONENT_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvHWComponent", "COMPONENT_TYPE"));
        selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvHWComponent", "COMPUTER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvHWComponent", "SYS_ID"));
        // Every selected component must belong to the current computer.
        Criteria criteria = new Criteria(Column.getColumn("InvHWComponent","COMPUTER_ID"),ServiceNowInvDataHandler.computerResourceID,QueryConstants.EQUAL);
        // Without component ids, only adapters not yet synced to ServiceNow are fetched
        if(componentIds==null){
            criteria = criteria.and(new Criteria(Column.getColumn("ServiceNowInvHWComponent","COMPONENT_ID"),null,QueryConstants.EQUAL));
        }
        else{
            criteria = criteria.and(new Criteria(Column.getColumn("ServiceNowInvHWComponent","COMPONENT_ID"),componentIds,QueryConstants.IN));
        }
        selectQuery.setCriteria(criteria);
        DataObject obj =DataAccess.get(selectQuery);
        if((obj!=null) && (!obj.isEmpty())){
            JSONArray mcData = new JSONArray();
            HashMap manufacturerDetailsMap = new HashMap();
            HashMap hwDetailsMap = new HashMap();
            // Rows are grouped by InvHW entry: each hardware row yields exactly one JSON object
            // and one hwDetailsMap value, no matter how many components point to it.
            Iterator hwRowIte = obj.getRows("InvHW");
            while(hwRowIte.hasNext()){
                Row hwRow = (Row)hwRowIte.next();
                JSONObject networkAdapterJSON = new JSONObject();
                networkAdapterJSON.put("name",hwRow.get("HW_NAME").toString());
                networkAdapterJSON.put("cmdb_ci",ServiceNowInvDataHandler.computerSysID);
                HashMap hwCompDetailsMap = new HashMap();
                hwCompDetailsMap.put("hw_id", hwRow.get("HW_ID"));
                hwCompDetailsMap.put("component_type", 22);
                // When several components share one HW_ID, each pass overwrites mac_address,
                // component_id and the network fields, so the last component read wins; with
                // components A then B under one HW_ID, the object and the details map end with B's
                // values.
                Iterator hwCompIte =  obj.getRows("InvHWComponent",new Criteria(Column.getColumn("InvHWComponent", "HW_ID"),hwRow.get("HW_ID"),QueryConstants.EQUAL));
                while(hwCompIte.hasNext()){
                    Row hwCompRow = (Row)hwCompIte.next();
                    networkAdapterJSON.put("mac_address",hwCompRow.get("DEVICE_ID"));
                    hwCompDetailsMap.put("component_id", hwCompRow.get("COMPONENT_ID"));
                    Row nwAdapRow = obj.getRow("InvNetworkAdapter",new Criteria(Column.getColumn("InvNetworkAdapter", "COMPONENT_ID"),hwCompRow.get("COMPONENT_ID"),QueryConstants.EQUAL));
                    // Each network field is converted with toString only when present, and a null
                    // column value leaves the field out; the inner join on InvNetworkAdapter
                    // guarantees the row exists, not that its columns are filled.
                    networkAdapterJSON.put("ip_default_gateway",Objects.toString(nwAdapRow.get("DEFAULT_IP_GATEWAY"), null));
                    networkAdapterJSON.put("netmask",Objects.toString(nwAdapRow.get("IP_SUBNET"), null));
                    networkAdapterJSON.put("ip_address",Objects.toString(nwAdapRow.get("IP_ADDR"), null));
                    networkAdapterJSON.put("dns_domain",Objects.toString(nwAdapRow.get("DNS_DOMAIN"), null));
                    networkAdapterJSON.put("dhcp_enabled",Objects.toString(nwAdapRow.get("IS_DHCP_ENABLED"), null));
                    Row snCompRow = obj.getRow("ServiceNowInvHWComponent",new Criteria(Column.getColumn("ServiceNowInvHWComponent", "COMPONENT_ID"),hwCompRow.get("COMPONENT_ID"),QueryConstants.EQUAL));
                    // sys_id is set only when the component already has a ServiceNow record, so
                    // with A synced and B not, the object keeps A's sys_id next to B's addresses.
                    if((null!=snCompRow) && (null!=snCompRow.get("SYS_ID"))){
                        networkAdapterJSON.put("sys_id",snCompRow.get("SYS_ID").toString());
                    }
                }
                // The inner join on InvManufacturer ensures this row exists for every hardware row
                // returned.
                Row manufacturerRow =  obj.getRow("InvManufacturer",new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"),hwRow.get("MANUFACTURER_ID"),QueryConstants.EQUAL));
                networkAdapterJSON.put("mac_manufacturer",manufacturerRow.get("MANUFACTURER_NAME"));
                Row serviceNowManRow =  obj.getRow("ServiceNowInvManufacturer",new Criteria(Column.getColumn("ServiceNowInvManufacturer", "MANUFACTURER_ID"),hwRow.get("MANUFACTURER_ID"),QueryConstants.EQUAL));
                // Manufacturers with no ServiceNowInvManufacturer row are collected by name into
                // manufacturerDetailsMap; a name seen twice keeps the id from the last hardware
                // row read.
                if((null==serviceNowManRow) || (null==serviceNowManRow.get("MANUFACTURER_ID"))){
                    manufacturerDetailsMap.put(manufacturerRow.get("MANUFACTURER_NAME"),manufacturerRow.get("MANUFACTURER_ID"));
                }
                // Keyed by the trimmed hardware name, so two hardware entries whose names differ
                // only in surrounding spaces share one key and the later one replaces the earlier.
                hwDetailsMap.put(hwRow.get("HW_NAME").toString().trim(),hwCompDetailsMap);
                mcData.put(networkAdapterJSON);
            }
            // Both maps are replaced in the cache on each call that finds rows; a call that finds
            // no rows returns before this point and leaves earlier cached maps untouched.
            ApiFactoryProvider.getCacheAccessAPI().putCache("manufacturerDetailsMap", manufacturerDetailsMap, 2);
            ApiFactoryProvider.getCacheAccessAPI().putCache("hwDetailsMap", hwDetailsMap, 2);
            return mcData ;
        }
        return null;
    }
    
    /**
     * Calls the installedsoftware inventory API for the current computer through APIUtil in the
     * same way as getComputerDetails, but passes resid instead of residfilter, no servlet request,
     * and a page limit of 5000.
     */
    public JSONArray getSoftwareDetails() throws Exception
    {
        APIRequestMapper.createRequestMapper();
        RequestMapper.Entity.Request request = APIRequestMapper.getRequestForUri("inventory", "installedsoftware", "installedsoftware");
        APIRequest apiRequest=new APIRequest();
        HashMap parametersList=new HashMap();
        parametersList.put("resid",ServiceNowInvDataHandler.computerResourceID);
        parametersList.put("isservicenow",Boolean.TRUE);
        apiRequest.setParameterList(parametersList);
        apiRequest.setRequest(request);
        apiRequest.setHttpServletRequest(null);
        apiRequest.setHttpServletResponse(null);
        apiRequest.setPageLimit(5000);
        APIUtil apiUtil=new APIUtil();
        apiUtil.handleMethodInvocation(apiRequest);
        JSONArray output = (JSONArray)apiUtil.getOutput();
        return output;
    }
    
    /**
     * Builds one installation record per entry of the cached softwareInstallationMap whose trimmed
     * key also appears in the cached softwareDetailsMap; keys with no details are skipped. If
     * either cache entry is absent, an empty map is used in its place, so the result is then an
     * empty array, never null.
     */
    public JSONArray getSoftwareInstalledDetails() throws Exception
    {
        HashMap softwareInstallationMap = (HashMap)ApiFactoryProvider.getCacheAccessAPI().getCache("softwareInstallationMap",2);
        if(softwareInstallationMap==null){
            softwareInstallationMap=new HashMap();
        }
        Set keySet =  softwareInstallationMap.keySet();
        Iterator iterator = keySet.iterator();
        JSONArray mcData = new JSONArray();
        HashMap softwareDetailsMap = (HashMap)ApiFactoryProvider.getCacheAccessAPI().getCache("softwareDetailsMap",2);
        if(softwareDetailsMap==null){
            softwareDetailsMap=new HashMap();
        }
        while(iterator.hasNext())
        {
            Object key = iterator.next();
            // The details lookup trims the key while the installation lookup below uses it
            // untrimmed; for a key " abc " the details come from "abc" and the software value from
            // " abc ".
            HashMap hashMap = (HashMap)softwareDetailsMap.get(key.toString().trim());
            if(hashMap!=null){
                JSONObject MicroJSON = new JSONObject();
                // Only installed_date, uninstall_string and software_name are read from the
                // details map; the last is renamed to name to match softwareInstalledProperties.
                MicroJSON.put("installed_date",hashMap.get("installed_date"));
                MicroJSON.put("uninstall_string",hashMap.get("uninstall_string"));
                MicroJSON.put("name",hashMap.get("software_name"));
                // installed_on links the record to the current computer's ServiceNow sys_id, and
                // software takes the installation map's value as text.
                MicroJSON.put("installed_on",ServiceNowInvDataHandler.computerSysID);
                MicroJSON.put("software",softwareInstallationMap.get(key).toString());
                mcData.put(MicroJSON);
            }
        }
        return mcData ;
    }
    
}
