/*
 * Base class for platform-specific handlers that report changes in the modern management status of
 * managed computers. A static factory picks the subclass from a platform constant, and each
 * instance keeps the platform type and operation type it was built with.
 * getModernMgmtCompatibleResources queries the managed computers of that platform, together with
 * their resource, inventory and device-mapping rows, and flattens them into one JSON object keyed
 * by resource id. getApiRequestJSONFromLegacyJSON reads the keys that object holds and builds a
 * request body with a devices array. The operation type chooses the status filter for the query
 * and decides which fields go into the request.
 */
package com.me.dc.integration.mdm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.integration.mdm.windows.WindowsModernMgmtHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ModernMgmtHandler {
    /**
     * Static, so it is shared by every instance and subclass; ModernMgmtStatusUpdateHandler uses
     * the same logger name.
     */
    protected static Logger logger = Logger.getLogger( "MDMModernMgmtLogger" );

    /**
     * These are the operation types passed to the constructor; getManagedComputerDetailsDO
     * branches on RESOURCE_UNMANAGED and getApiRequestJSONFromLegacyJSON branches on
     * RESOURCE_MANAGED.
     */
    public static final Integer RESOURCE_MANAGED = 1;
    public static final Integer RESOURCE_UNMANAGED = 2;
    public static final Integer USER_ASSIGNED = 3;

    public static final String IS_SUCCESSFULL = "isSuccessfull";
    public static final String RESPONSE = "response";

    /**
     * Holds -1 only until the constructor runs; the value is looked up in
     * modernMgmtPFTypeToLegacyPFType, which has entries for 3 and 1 only.
     */
    protected Integer modernMgmtPlatformType = -1;
    protected Map resourceMap = null;
    protected Integer operationType = null;

    /**
     * Returns a WindowsModernMgmtHandler for platform constant 3 and null for any other value, so
     * callers must check the result; type is passed on to the subclass constructor.
     */
    public static ModernMgmtHandler getInstance (Integer modernMgmtPlatformConstant, Integer type) {

        ModernMgmtHandler modernMgmtHandler = null;

        // 3 is the windows modern mgmt platform type
        if (modernMgmtPlatformConstant.equals(3)) {

            modernMgmtHandler = new WindowsModernMgmtHandler(type);
        }

        return modernMgmtHandler;
    }

    public ModernMgmtHandler(Integer modernMgmtPlatformConstant, Integer type) {

        modernMgmtPlatformType = modernMgmtPlatformConstant;
        operationType = type;
    }


    // This method will implement all the logic for updating the status of a modern mgmt capable resource once the resource is managed.
    public abstract void modernMgmtCapableResourceManaged(JSONObject resourceJSON);

    // This method will implement all the logic for updating the status of a modern mgmt capable resource once the resource is unmanaged.
    public abstract void modernMgmtCapableResourceUnmanaged(JSONObject resourceJSON);

    // This method will return response from modern mgmt server corresponding to windows user assigned to a device.
    public abstract JSONObject modernMgmtResourceUserAssigned (JSONObject resourceAPIJson);

    /**
     * Returns one entry per matching computer, keyed by its RESOURCE_ID as a string, for example
     * {"1042":{"FULL_NAME":...,"PLATFORM_TYPE":3,...}}; a null criteria means only the platform
     * and status filters apply.
     */
    public JSONObject getModernMgmtCompatibleResources (Criteria criteria) throws DataAccessException, JSONException {

        JSONObject modernMgmtResJSON = new JSONObject();

        // For platform type 3 the map gives legacy OS_PLATFORM 1, so only computers with
        // Computer.OS_PLATFORM equal to 1 match.
        Criteria platformCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),
                modernMgmtPFTypeToLegacyPFType.get(modernMgmtPlatformType),
                QueryConstants.EQUAL);

        if (criteria == null) {

            criteria = platformCriteria;
        }
        else {

            criteria = criteria.and(platformCriteria);
        }

        DataObject managedComputerDetailsDO = getManagedComputerDetailsDO(criteria);

        if (!managedComputerDetailsDO.isEmpty()) {

            // The DataObject holds the rows of every joined table separately, so each related row
            // is fetched below by the computer's RESOURCE_ID instead of being read from one joined
            // record.
            Iterator rowIterator = managedComputerDetailsDO.getRows("ManagedComputer");

            while (rowIterator.hasNext()) {

                Row managedComputerRow = (Row)rowIterator.next();

                Long managedComputerId = (Long)managedComputerRow.get("RESOURCE_ID");
                String managedComputerName = (String)managedComputerRow.get("FULL_NAME");
                String managedComputerUUID = (String)managedComputerRow.get("UUID");

                Row computerRow = managedComputerDetailsDO.getRow("Computer", new Criteria(Column.getColumn("Computer", "RESOURCE_ID"),
                        managedComputerId,
                        QueryConstants.EQUAL));
                String osVersion = (String)computerRow.get("OS_VERSION");
                Integer osPlatform = (Integer)computerRow.get("OS_PLATFORM");

                // Turns the legacy value back into the modern type, the reverse of
                // modernMgmtPFTypeToLegacyPFType: legacy 1 becomes 3, and any other value becomes
                // 1.
                osPlatform = (osPlatform.intValue() == 1) ? 3 : 1;

                Row resourceRow = managedComputerDetailsDO.getRow("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"),
                        managedComputerId,
                        QueryConstants.EQUAL));
                String domainNetbiosName = (String)resourceRow.get("DOMAIN_NETBIOS_NAME");
                Long customerID = (Long)resourceRow.get("CUSTOMER_ID");

                Row invComputerRow = managedComputerDetailsDO.getRow("InvComputer", new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"),
                        managedComputerId,
                        QueryConstants.EQUAL));
                // InvComputer is left-joined and may have no row; then MODEL stays empty and
                // DOMAIN_ROLE stays -1, which is later read as not domain joined.
                String model = "";
                Integer domainRole = -1;

                if (invComputerRow != null) {

                    model = (String)invComputerRow.get("MODEL");
                    domainRole = (Integer)invComputerRow.get("DOMAIN_ROLE");
                }

                Row resDevRow = managedComputerDetailsDO.getRow("ComputerToDeviceMapping", new Criteria(Column.getColumn("ComputerToDeviceMapping", "RESOURCE_ID"),
                        managedComputerId,
                        QueryConstants.EQUAL));
                // Computers without a ComputerToDeviceMapping row are left out of the result.
                if (resDevRow != null) {
                    String serialNumber = (String) resDevRow.get("SERVICETAG");
                    String udid = (String) resDevRow.get("UDID");
                    if(udid == null){
                        udid = "";
                    }

                    //          start filling the json
                    JSONObject modernMgmtComputerJSON = null;

                    String sManagedComputerId = managedComputerId.toString();

                    // An entry already built for this id is reused, so a repeated RESOURCE_ID
                    // overwrites its fields instead of adding a second entry.
                    if (modernMgmtResJSON.has(sManagedComputerId)) {

                        modernMgmtComputerJSON = modernMgmtResJSON.getJSONObject(sManagedComputerId);
                    }
                    else {

                        modernMgmtComputerJSON = new JSONObject();
                    }

                    // org.json's put removes a key when the value is null, so a null version, tag
                    // or model leaves that key out. The has() checks in
                    // getApiRequestJSONFromLegacyJSON then skip it, and a missing DOMAIN_ROLE
                    // falls back to -1 through optInt.
                    modernMgmtComputerJSON.put("FULL_NAME", managedComputerName);
                    modernMgmtComputerJSON.put("DOMAIN_ROLE", domainRole);
                    modernMgmtComputerJSON.put("OS_VERSION", osVersion);
                    modernMgmtComputerJSON.put("PLATFORM_TYPE", osPlatform);
                    modernMgmtComputerJSON.put("DOMAIN_NETBIOS_NAME", domainNetbiosName);
                    modernMgmtComputerJSON.put("CUSTOMER_ID", customerID);
                    modernMgmtComputerJSON.put("UUID", managedComputerUUID);
                    modernMgmtComputerJSON.put("SERVICETAG", serialNumber);
                    modernMgmtComputerJSON.put("MODEL", model);
                    modernMgmtComputerJSON.put("UDID", "");

                    modernMgmtResJSON.put(sManagedComputerId, modernMgmtComputerJSON);
                }
            }
        }

        return modernMgmtResJSON;
    }

    /**
     * Uses an inner join to Resource, so a computer without a Resource row is dropped. The
     * inventory, AD, Computer and device-mapping tables are left-joined, so their rows may be
     * absent.
     */
    private DataObject getManagedComputerDetailsDO (Criteria criteria) throws DataAccessException {

        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        query.addJoin(new Join("ManagedComputer",
                "Resource",
                new String[] {"RESOURCE_ID"},
                new String[] {"RESOURCE_ID"},
                Join.INNER_JOIN));
        query.addJoin(new Join("ManagedComputer",
                "InvComputer",
                new String[] {"RESOURCE_ID"},
                new String[] {"COMPUTER_ID"},
                Join.LEFT_JOIN));
        query.addJoin(new Join("Resource",
                "ADResource",
                new String[] {"RESOURCE_ID"},
                new String[] {"RESOURCE_ID"},
                Join.LEFT_JOIN));
        query.addJoin(new Join("Resource",
                "Computer",
                new String[] {"RESOURCE_ID"},
                new String[] {"RESOURCE_ID"},
                Join.LEFT_JOIN));
        query.addJoin(new Join("ADResource",
                "ADComputer",
                new String[] {"RESOURCE_ID"},
                new String[] {"RESOURCE_ID"},
                Join.LEFT_JOIN));
        query.addJoin(new Join("ManagedComputer",
                    "ComputerToDeviceMapping",
                    new String[] {"RESOURCE_ID"},
                    new String[] {"RESOURCE_ID"},
                    Join.LEFT_JOIN));
        query.addSortColumn(new SortColumn("Resource", "NAME", false));

        // Selecting all columns loads the rows of every joined table into the DataObject, which
        // the caller then reads table by table.
        query.addSelectColumn(new Column(null, "*"));

        // By default the results are limited to the current scope. For the unmanaged operation
        // this filter is replaced, not combined, by MANAGED_STATUS equal to 62, so no scope limit
        // applies in that case.
        Criteria managedStatusCriteria = SoMUtil.getInstance().getScopeCriteria();

        if (operationType == RESOURCE_UNMANAGED) {

            managedStatusCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
                    new Integer(62),
                    QueryConstants.EQUAL);
        }

        // The caller's criteria already holds the platform filter and is narrowed here by the
        // status criteria.
        if (criteria == null) {

            criteria = managedStatusCriteria;
        }
        else {

            criteria = criteria.and(managedStatusCriteria);
        }

        query.setCriteria(criteria);

        DataObject managedComputerDAO = SyMUtil.getPersistence().get(query);

        return managedComputerDAO;
    }

    // Maps modern mgmt platform type to the legacy OS_PLATFORM value
    private HashMap<Integer, Integer> modernMgmtPFTypeToLegacyPFType = new HashMap<Integer, Integer>()
    {
        {
            put(3, new Integer(1));
            put(1, new Integer(2));
        }
    };

    /**
     * Converts the output of getModernMgmtCompatibleResources into the API body
     * {"devices":[...],"tech_user_id":1}, with one array element per resource-id key.
     */
    protected JSONObject getApiRequestJSONFromLegacyJSON (JSONObject legacyComputerDetailsJSON) {

        JSONObject apiRequestBodyJSON = new JSONObject();
        JSONArray apiRequestBodyJSONArray = new JSONArray();

        try {

            Iterator managedComputerIter = legacyComputerDetailsJSON.keys();

            while (managedComputerIter.hasNext()) {

                String managedComputerId = (String) managedComputerIter.next();
                JSONObject managedComputerDetailsJSON = legacyComputerDetailsJSON.getJSONObject(managedComputerId);

                JSONObject apiRequestComputerDetail = new JSONObject();

                // Name, domain membership and customer are sent only for the managed operation;
                // for other operations an element holds at most device_unique_props.
                if (operationType == RESOURCE_MANAGED) {
                    apiRequestComputerDetail.put("device_name", managedComputerDetailsJSON.getString("FULL_NAME"));
                    // True only when DOMAIN_ROLE is 1; a missing role is read as -1 and gives
                    // false.
                    apiRequestComputerDetail.put("is_domain_joined", (managedComputerDetailsJSON.optInt("DOMAIN_ROLE", -1) == 1) ? Boolean.TRUE : Boolean.FALSE);
                    apiRequestComputerDetail.put("domain_or_workgroup_name", managedComputerDetailsJSON.optString("DOMAIN_NETBIOS_NAME", ""));
                    apiRequestComputerDetail.put("customer_id", managedComputerDetailsJSON.getLong("CUSTOMER_ID"));
                }
                JSONObject deviceUniquePropsJSON = new JSONObject();
//              serial_number, udid, uuid
                if (managedComputerDetailsJSON.has("SERVICETAG")) {
                    deviceUniquePropsJSON.put("serial_number", managedComputerDetailsJSON.getString("SERVICETAG"));
                }

                if (managedComputerDetailsJSON.has("UUID")) {
                    deviceUniquePropsJSON.put("uuid", managedComputerDetailsJSON.getString("UUID"));
                }

                if (managedComputerDetailsJSON.has("UDID")) {
                    deviceUniquePropsJSON.put("udid", managedComputerDetailsJSON.getString("UDID"));
                }

                // An empty device_unique_props object is never sent; the key is left out instead.
                if (0 != deviceUniquePropsJSON.length()) {

                    apiRequestComputerDetail.put("device_unique_props", deviceUniquePropsJSON);
                }

                if (operationType == RESOURCE_MANAGED) {

                    JSONObject deviceAdditionalDetailsJSON = new JSONObject();

                    if (managedComputerDetailsJSON.has("MODEL")) {
                        deviceAdditionalDetailsJSON.put("device_model", managedComputerDetailsJSON.getString("MODEL"));
                    }

                    if (managedComputerDetailsJSON.has("OS_VERSION")) {
                        deviceAdditionalDetailsJSON.put("os_version", managedComputerDetailsJSON.getString("OS_VERSION"));
                    }

                    if (0 != deviceAdditionalDetailsJSON.length()) {
                        apiRequestComputerDetail.put("device_additional_details", deviceAdditionalDetailsJSON);
                    }
                }

                apiRequestBodyJSONArray.put(apiRequestComputerDetail);
            }

            apiRequestBodyJSON.put("devices", apiRequestBodyJSONArray);
            // Sent as the fixed value 1 in every request.
            apiRequestBodyJSON.put("tech_user_id", 1L);
        }
        catch (JSONException ex) {

               logger.log(Level.SEVERE, "JSONException in ModernMgmtHandler.getApiRequestJSONFromLegacyJSON method", ex);
        }
        catch (Exception ex) {

               logger.log(Level.SEVERE, "Exception in ModernMgmtHandler.getApiRequestJSONFromLegacyJSON method", ex);
        }

        return apiRequestBodyJSON;
    }
}
