/*
 * Builds the JSON responses of an inventory API from an APIRequest's parameter map. It produces
 * dashboard counts for the "loginid" user and the current customer, per-computer details for the
 * "resid" resource, lists of filter values, and the start of an inventory scan. Counts come from
 * InvDBUtil and per-computer data from InvReportsUtil, both as maps whose database-style keys are
 * renamed to snake_case JSON keys, with "--" or "0" filling absent values. Every per-computer
 * method runs checkResourceStatus first and returns its error object in place of data. Most
 * failures are logged, and whatever JSON was built so far is returned.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.webclient.inventory.InvReportsUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All public getters take an APIRequest and read only its parameter map. The per-computer getters
 * can be called alone or through getAllComputerSummary, and each returns either data or an object
 * holding error_code and error_description.
 */
public class InventoryAPIDataCollector {

    /**
     * Lazily created shared instance returned by getInstance. The only per-instance state besides
     * the logger is isInvScanCompType.
     */
    public static InventoryAPIDataCollector inventoryAPIDataCollector = null;
    /**
     * Set to true by scanComputers before it delegates to scanAll, and not reset anywhere in this
     * class.
     */
    private boolean isInvScanCompType = false;
    private Logger logger = Logger.getLogger("InventoryAPILogger");

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static InventoryAPIDataCollector getInstance() {

        if (inventoryAPIDataCollector == null) {
            inventoryAPIDataCollector = new InventoryAPIDataCollector();
        }
        return inventoryAPIDataCollector;
    }

    /**
     * Puts five dashboard sections under fixed keys, in call order. Each section method catches
     * its own errors and returns a possibly empty object, except where loginid is parsed outside a
     * try. If loginid is missing or non-numeric, getScanStatusSummary throws and the catch here
     * returns an empty object with no sections at all.
     */
    public JSONObject getAllSummary(APIRequest apiRequest) {

        JSONObject allSummary = new JSONObject();
        try {
            allSummary.put("audit_summary", this.getScanStatusSummary(apiRequest));
            allSummary.put("computer_by_os", this.getComputerByOS(apiRequest));
            allSummary.put("software_summary", this.getSoftwareSummary(apiRequest));
            allSummary.put("software_compliance_summary", this.getLicenseSummary(apiRequest));
            allSummary.put("warranty_summary", this.getWarrantySummary(apiRequest));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while collecting inventory summary ", e);
        }
        return allSummary;
    }

    /**
     * Calls six per-computer methods in a fixed order and stops at the first one that reports an
     * error, returning that error object alone instead of a partial summary. Each method checks
     * the resource status again itself. So when resid is valid the status queries run six times,
     * and when it is invalid the first check already ends the call with that error.
     */
    public JSONObject getAllComputerSummary(APIRequest apiRequest) {

        JSONObject allSummary = new JSONObject();
        try {
            Object returnedObject = null;
            boolean isError = false;
            // The result is held as Object because five of the methods return JSONObject and the
            // network method returns JSONArray, so a single variable and one checkForError call
            // serve both kinds.
            returnedObject = this.getComputerSummary(apiRequest);
            isError = this.checkForError(returnedObject);
            if(isError) {
                return (JSONObject)returnedObject;
            }
            allSummary.put("computer_summary", (JSONObject)returnedObject);
            returnedObject = this.getComputerAssetSummary(apiRequest);
            isError = this.checkForError(returnedObject);
            if(isError) {
                return (JSONObject)returnedObject;
            }
            allSummary.put("asset_summary", (JSONObject)returnedObject);
            returnedObject = this.getComputerOSSummary(apiRequest);
            isError = this.checkForError(returnedObject);
            if(isError) {
                return (JSONObject)returnedObject;
            }
            allSummary.put("computer_os_summary", (JSONObject)returnedObject);
            returnedObject = this.getComputerHardwareSummary(apiRequest);
            isError = this.checkForError(returnedObject);
            if(isError) {
                return (JSONObject)returnedObject;
            }
            allSummary.put("computer_hardware_summary", (JSONObject)returnedObject);
            returnedObject = this.getComputerDiskSummary(apiRequest);
            isError = this.checkForError(returnedObject);
            if(isError) {
                return (JSONObject)returnedObject;
            }
            allSummary.put("computer_disk_summary", (JSONObject)returnedObject);
            returnedObject = this.getComputerNWASummary(apiRequest);
            isError = this.checkForError(returnedObject);
            if(isError) {
                // The network method wraps its error in a one-element array to keep its JSONArray
                // return type, so element 0 is unwrapped here to give callers the same error shape
                // as the other sections.
                return ((JSONArray)returnedObject).getJSONObject(0);
            }
            // A computer with no adapters yields an empty array. checkForError reports that as no
            // error, so it is stored here as an empty list.
            allSummary.put("computer_network_adapter_summary", (JSONArray)returnedObject);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while collecting computers summary ", e);
        }
        return allSummary;
    }

    /**
     * Returns true only when the object, or the first element of an array, carries an error_code
     * key. opt returns null when the key is absent. For an empty array, getJSONObject(0) throws a
     * JSONException, which is logged, and the method returns false.
     */
    private boolean checkForError(Object returnedObject) {
        try {
            if (returnedObject instanceof JSONObject) {
                if (((JSONObject) returnedObject).opt("error_code") != null) {
                    return true;
                }
            } else if (returnedObject instanceof JSONArray) {
                JSONObject jsonObject = ((JSONArray) returnedObject).getJSONObject(0);
                if (jsonObject.opt("error_code") != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while checking for error in the message response ", e);
        }
        return false;
    }

    /**
     * Unlike the other dashboard methods, this one reads the audit map and parses loginid before
     * its try. A missing or non-numeric loginid therefore propagates to the caller. If one of the
     * three audit labels is absent, its renamed entry holds null and toString throws inside the
     * loop, so the result keeps only the keys copied before it.
     */
    public JSONObject getScanStatusSummary(APIRequest apiRequest) {

        JSONObject scanSummary = new JSONObject();
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        LinkedHashMap auditSummary = InvDBUtil.getInstance().getComputerAuditSummary(Long.parseLong(apiRequest.getParameterList().get("loginid").toString()), customerID);
        // The cast always succeeds because LinkedHashMap extends HashMap. After renaming, only the
        // three audit labels are kept and any other entries are dropped.
        auditSummary = getModifiedAuditDetails((HashMap) auditSummary);
        try {
            Set keySet = auditSummary.keySet();
            if (keySet.size() > 0) {
                Iterator iterator = keySet.iterator();
                String key;
                String value;
                while (iterator.hasNext()) {
                    key = iterator.next().toString();
                    value = auditSummary.get(key).toString();
                    scanSummary.put(key, value);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting scan summary ", e);
        }
        return scanSummary;
    }

    /**
     * Copies the OS count map through unchanged apart from turning each value into a string, so
     * the JSON keys are whatever keys InvDBUtil returns. The two leading null arguments are passed
     * exactly as they stand.
     */
    public JSONObject getComputerByOS(APIRequest apiRequest) {

        JSONObject osSummary = new JSONObject();
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            HashMap osDetails = InvDBUtil.getInstance().getComputerByOSCount(null, null, customerID, Long.parseLong(apiRequest.getParameterList().get("loginid").toString()));
            Set keySet = osDetails.keySet();
            if (keySet.size() > 0) {
                Iterator iterator = keySet.iterator();
                String key;
                String value;
                while (iterator.hasNext()) {
                    key = iterator.next().toString();
                    value = osDetails.get(key).toString();
                    osSummary.put(key, value);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while collecting computer by os summary ", e);
        }
        return osSummary;
    }

    public JSONObject getSoftwareSummary(APIRequest apiRequest) {

        JSONObject softwareSummary = new JSONObject();
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            // Renaming keeps four counts. A count missing from the source map becomes a null
            // value, which makes toString throw in the loop and cuts the result short.
            HashMap softwareDetails = InvDBUtil.getInstance().getSWSummaryCount(Long.parseLong(apiRequest.getParameterList().get("loginid").toString()), customerID);
            softwareDetails = getModifiedSWSummaryDetails(softwareDetails);
            Set keySet = softwareDetails.keySet();
            if (keySet.size() > 0) {
                Iterator iterator = keySet.iterator();
                String key;
                String value;
                while (iterator.hasNext()) {
                    key = iterator.next().toString();
                    value = softwareDetails.get(key).toString();
                    softwareSummary.put(key, value);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while collecting software summary ", e);
        }
        return softwareSummary;
    }
    /**
     * Runs the same getSWSummaryCount query as getSoftwareSummary but keeps the four compliance
     * keys instead. getAllSummary therefore runs that query twice.
     */
    public JSONObject getLicenseSummary(APIRequest apiRequest) {

        JSONObject licenseSummary = new JSONObject();
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            HashMap licenseDetails = InvDBUtil.getInstance().getSWSummaryCount(Long.parseLong(apiRequest.getParameterList().get("loginid").toString()), customerID);
            licenseDetails = getModifiedLicenseDetails(licenseDetails);
            Set keySet = licenseDetails.keySet();
            if (keySet.size() > 0) {
                Iterator iterator = keySet.iterator();
                String key;
                String value;
                while (iterator.hasNext()) {
                    key = iterator.next().toString();
                    value = licenseDetails.get(key).toString();
                    licenseSummary.put(key, value);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while collecting license summary ", e);
        }
        return licenseSummary;
    }
    /**
     * Maps the four compliance counts to JSON keys. LinkedHashMap accepts null values, so an
     * absent source key only fails later, when its value is converted with toString.
     */
    private HashMap getModifiedLicenseDetails(HashMap swSummary){
        LinkedHashMap licenseDetails = new LinkedHashMap();
        licenseDetails.put("license_in_compliance", swSummary.get("IN_COMPLIANCE"));
        licenseDetails.put("over_licensed", swSummary.get("OVER_LICENSED"));
        licenseDetails.put("under_licensed", swSummary.get("UNDER_LICENSED"));
        licenseDetails.put("expired_license", swSummary.get("LIC_EXPIRED"));
        return licenseDetails;
    }
    /**
     * Maps the four software counts to JSON keys, with the same null handling as the license
     * mapping.
     */
    private HashMap getModifiedSWSummaryDetails(HashMap swSummary) {
        LinkedHashMap licenseDetails = new LinkedHashMap();
        licenseDetails.put("total_software", swSummary.get("TOTAL_SW"));
        licenseDetails.put("commercial_software", swSummary.get("COMMERCIAL_SW"));
        licenseDetails.put("non_commercial_software", swSummary.get("NON_COMMERCIAL_SW"));
        licenseDetails.put("prohibited_software", swSummary.get("PROHIBITED_SW"));
        return licenseDetails;
    }

    /**
     * Hashtable rejects null values. If any of the three source keys is missing, put throws a
     * NullPointerException, and getWarrantySummary then returns an empty object.
     */
    private Hashtable getModifiedWarrantyDetails(Hashtable warrantySummary) {
        Hashtable warrantyDetails = new Hashtable();
        warrantyDetails.put("warranty_in_compliance", warrantySummary.get("IN_COMPLIANCE"));
        warrantyDetails.put("expired_warranty", warrantySummary.get("EXPIRED"));
        warrantyDetails.put("unidentified", warrantySummary.get("UNIDENTIFIED"));
        return warrantyDetails;
    }

    /**
     * Maps the three audit labels, spaces included, to JSON keys. Insertion order is kept in the
     * map, but it is not guaranteed once copied into the JSONObject.
     */
    private LinkedHashMap getModifiedAuditDetails(HashMap auditSummary) {
        LinkedHashMap auditDetails = new LinkedHashMap();
        auditDetails.put("scan_success", auditSummary.get("Scan Success"));
        auditDetails.put("scan_failed", auditSummary.get("Scan Failed"));
        auditDetails.put("not_scanned", auditSummary.get("Not Scanned"));
        return auditDetails;
    }

    public JSONObject getWarrantySummary(APIRequest apiRequest) {

        JSONObject warrantySummary = new JSONObject();
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            // Here the customer id comes before the login id, the reverse of the argument order
            // used by the other InvDBUtil count calls in this class.
            Hashtable warrantyDetails = InvDBUtil.getInstance().getWarrantyCounts(customerID, Long.parseLong(apiRequest.getParameterList().get("loginid").toString()));
            warrantyDetails = getModifiedWarrantyDetails(warrantyDetails);
            Set keySet = warrantyDetails.keySet();
            if (keySet.size() > 0) {
                Iterator iterator = keySet.iterator();
                String key;
                String value;
                while (iterator.hasNext()) {
                    key = iterator.next().toString();
                    value = warrantyDetails.get(key).toString();
                    warrantySummary.put(key, value);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while collecting warranty summary ", e);
        }
        return warrantySummary;
    }

    /**
     * Reads the three name fields with direct toString calls instead of getStringValue, so an
     * absent field throws. For example, a missing primary owner leaves only computer_name and
     * domain_name in the returned object.
     */
    public JSONObject getComputerSummary(APIRequest apiRequest) {

        JSONObject computerSummary = new JSONObject();
        try {
            HashMap parameterList = apiRequest.getParameterList();
            Hashtable resourceDetails = new Hashtable();
            Object resID = parameterList.get("resid");
            // An empty object means the resource passed every check, and a non-empty one is an
            // error to return as is.
            JSONObject errorObject = this.checkResourceStatus(resID);
            if (errorObject != null && errorObject.length() != 0) {
                return errorObject;
            }
            // getComputerInfo receives the empty table and returns the filled one. The result is
            // reassigned so that whichever table it returns is the one that gets read.
            resourceDetails = InvReportsUtil.getInstance().getComputerInfo(Long.parseLong(resID.toString()), resourceDetails);
            String value = resourceDetails.get("GENERAL_Resource__NAME").toString();
            computerSummary.put("computer_name", value);
            computerSummary.put("domain_name", resourceDetails.get("GENERAL_Resource__DOMAIN_NETBIOS_NAME").toString());
            computerSummary.put("primary_owner", resourceDetails.get("GENERAL_InvComputer__PRIMARY_OWNER_NAME").toString());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while collecting computers asset summary ", e);
        }
        return computerSummary;
    }

    /**
     * Fills one table from two calls, software info and then hardware count. It then reduces the
     * table to five counts through getFormattedHashtable, so all five keys are always present,
     * with "0" for any count that was not found.
     */
    public JSONObject getComputerAssetSummary(APIRequest apiRequest) {

        JSONObject computerAssetSummary = new JSONObject();
        try {
            HashMap parameterList = apiRequest.getParameterList();
            Object resID = parameterList.get("resid");
            JSONObject errorObject = this.checkResourceStatus(resID);
            if (errorObject != null && errorObject.length() != 0) {
                return errorObject;
            }
            Hashtable resourceDetails = new Hashtable();
            resourceDetails = InvReportsUtil.getInstance().getSoftwareInfo(Long.parseLong(resID.toString()), resourceDetails);
            resourceDetails = InvReportsUtil.getInstance().getHardwareCount(Long.parseLong(resID.toString()), resourceDetails);
            Hashtable formattedHashtable = getFormattedHashtable(resourceDetails);
            Set keySet = formattedHashtable.keySet();
            if (keySet.size() > 0) {
                Iterator iterator = keySet.iterator();
                String key;
                String value;
                while (iterator.hasNext()) {
                    key = iterator.next().toString();
                    value = formattedHashtable.get(key).toString();
                    computerAssetSummary.put(key, value);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while collecting computers summary details ", e);
        }
        return computerAssetSummary;
    }

    /**
     * Reads the same computer info as getComputerSummary but through getStringValue, so each of
     * the five OS fields is always present, as "--" when absent.
     */
    public JSONObject getComputerOSSummary(APIRequest apiRequest) {

        JSONObject computerOSSummary = new JSONObject();
        try {
            HashMap parameterList = apiRequest.getParameterList();
            Object resID = parameterList.get("resid");
            JSONObject errorObject = this.checkResourceStatus(resID);
            if (errorObject != null && errorObject.length() != 0) {
                return errorObject;
            }
            Hashtable osDetails = new Hashtable();
            osDetails = InvReportsUtil.getInstance().getComputerInfo(Long.parseLong(resID.toString()), osDetails);
            // getJSONObject returns the same instance it was given, so these reassignments only
            // chain puts onto one object.
            computerOSSummary = getJSONObject("os_name", getStringValue(osDetails, "GENERAL_InvSW__SOFTWARE_NAME"), computerOSSummary);
            computerOSSummary = getJSONObject("os_version", getStringValue(osDetails, "GENERAL_InvComputerOSRel__OS_VERSION"), computerOSSummary);
            computerOSSummary = getJSONObject("registered_to", getStringValue(osDetails, "GENERAL_InvComputerOSRel__REGISTERED_USER"), computerOSSummary);
            computerOSSummary = getJSONObject("product_id", getStringValue(osDetails, "GENERAL_InvSWInstalledCDKey__PRODUCT_ID"), computerOSSummary);
            computerOSSummary = getJSONObject("os_cd_key", getStringValue(osDetails, "GENERAL_InvSWInstalledCDKey__CD_KEY"), computerOSSummary);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while collecting computers operating system summary ", e);
        }
        return computerOSSummary;
    }

    /**
     * Builds the hardware fields from computer info plus a separate processor list. Each field
     * falls back to "--" except processor, which is empty when no processors are listed.
     */
    public JSONObject getComputerHardwareSummary(APIRequest apiRequest) {

        JSONObject hardwareSummary = new JSONObject();
        try {
            HashMap parameterList = apiRequest.getParameterList();
            Object resID = parameterList.get("resid");
            JSONObject errorObject = this.checkResourceStatus(resID);
            if (errorObject != null && errorObject.length() != 0) {
                return errorObject;
            }
            Hashtable resourceDetails = new Hashtable();
            resourceDetails = InvReportsUtil.getInstance().getComputerInfo(Long.parseLong(resID.toString()), resourceDetails);
            // Each list element is a Hashtable describing one processor, and its HW_NAME is read
            // below.
            List processorList = InvReportsUtil.getInstance().getProcessorInfo(Long.parseLong(resID.toString()));
            hardwareSummary = this.getJSONObject("device_manufacturer", this.getStringValue(resourceDetails, "GENERAL_InvManufacturer__MANUFACTURER_NAME"), hardwareSummary);
            hardwareSummary = this.getJSONObject("device_model", this.getStringValue(resourceDetails, "GENERAL_InvComputer__MODEL"), hardwareSummary);
            hardwareSummary = this.getJSONObject("device_type", this.getStringValue(resourceDetails, "GENERAL_ComputerType__DISPLAY_LABEL"), hardwareSummary);
            String processorName = "";
            Hashtable processorTable;
            for (int i = 0; i < processorList.size(); i++) {
                processorTable = (Hashtable) processorList.get(i);
                // Every processor appends its name and a comma. For processors "A" and "B", the
                // string grows from "" to "A," to "A,B,", and the trim below gives "A,B". A
                // processor without HW_NAME contributes "--".
                processorName = processorName.concat(this.getStringValue(processorTable, "HW_NAME")).concat(",");
            }
            // Drop the trailing separator, if any processor was listed
            if (processorName.lastIndexOf(",") >= 0) {
                processorName = processorName.substring(0, processorName.lastIndexOf(","));
            }
            hardwareSummary = this.getJSONObject("processor", processorName, hardwareSummary);
            hardwareSummary = this.getJSONObject("memory", this.getStringValue(resourceDetails, "GENERAL_InvComputer__TOTAL_RAM_MEMORY_MB"), hardwareSummary);
            hardwareSummary = this.getJSONObject("serial_number", this.getStringValue(resourceDetails, "GENERAL_InvComputer__SERVICETAG"), hardwareSummary);
            hardwareSummary = this.getJSONObject("product_number", this.getStringValue(resourceDetails, "GENERAL_InvComputerExtn__PRODUCT_NUMBER"), hardwareSummary);
            hardwareSummary = this.getJSONObject("shipping_date", this.getStringValue(resourceDetails, "GENERAL_InvComputerExtn__SHIPPING_DATE"), hardwareSummary);
            hardwareSummary = this.getJSONObject("warranty_expiry_date", this.getStringValue(resourceDetails, "GENERAL_InvComputerExtn__WARRANTY_EXPIRY_DATE"), hardwareSummary);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while collecting computers hardware summary ", e);
        }
        return hardwareSummary;
    }

    /**
     * All five disk figures are stored as strings taken from getDiskInfo's camelCase keys, with
     * "0" for any key that is missing. The values are copied as they are and not parsed or
     * recomputed.
     */
    public JSONObject getComputerDiskSummary(APIRequest apiRequest) {

        JSONObject diskUsageSummary = new JSONObject();
        try {
            HashMap parameterList = apiRequest.getParameterList();
            Object resID = parameterList.get("resid");
            JSONObject errorObject = this.checkResourceStatus(resID);
            if (errorObject != null && errorObject.length() != 0) {
                return errorObject;
            }
            Hashtable diskHash = InvReportsUtil.getInstance().getDiskInfo(Long.parseLong(resID.toString()));
            diskUsageSummary = this.getJSONObject("free_space", this.getIntValue(diskHash, "freeSpace"), diskUsageSummary);
            diskUsageSummary = this.getJSONObject("percent_free", this.getIntValue(diskHash, "percentFree"), diskUsageSummary);
            diskUsageSummary = this.getJSONObject("used_space", this.getIntValue(diskHash, "usedSpace"), diskUsageSummary);
            diskUsageSummary = this.getJSONObject("total_size", this.getIntValue(diskHash, "totalSize"), diskUsageSummary);
            diskUsageSummary = this.getJSONObject("percent_used", this.getIntValue(diskHash, "percentUsed"), diskUsageSummary);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while collecting comptuers disk usage summary ", e);
        }
        return diskUsageSummary;
    }

    /**
     * Returns one object per network adapter, in list order. The variable name aside, this array
     * holds adapter data, not disk usage. On a failed status check it returns a one-element array
     * holding the error object.
     */
    public JSONArray getComputerNWASummary(APIRequest apiRequest) {

        JSONArray diskUsageSummary = new JSONArray();
        try {
            HashMap parameterList = apiRequest.getParameterList();
            Object resID = parameterList.get("resid");
            JSONObject errorObject = this.checkResourceStatus(resID);
            if (errorObject != null && errorObject.length() != 0) {
                // The error object is wrapped in an array so the return type stays JSONArray.
                // getAllComputerSummary unwraps element 0.
                return new JSONArray().put(errorObject);
            }
            List networksList = InvReportsUtil.getInstance().getNetworkInfo(Long.parseLong(resID.toString()));
            Hashtable networkHash;
            JSONObject networkObject;
            for (int i = 0; i < networksList.size(); i++) {
                networkHash = (Hashtable) networksList.get(i);
                networkObject = new JSONObject();
                networkObject = this.getJSONObject("adapter_name", this.getStringValue(networkHash, "HW_NAME"), networkObject);
                networkObject = this.getJSONObject("mac_address", this.getStringValue(networkHash, "MAC_ADDR"), networkObject);
                networkObject = this.getJSONObject("ip_address", this.getStringValue(networkHash, "IP_ADDR"), networkObject);
                networkObject = this.getJSONObject("gateway", this.getStringValue(networkHash, "GATEWAY"), networkObject);
                networkObject = this.getJSONObject("dhcp_status", this.getStringValue(networkHash, "DHCP_STATUS"), networkObject);
                networkObject = this.getJSONObject("dhcp_server", this.getStringValue(networkHash, "DHCP_SERVER"), networkObject);
                diskUsageSummary.put(networkObject);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while collecting computers network adapter summary ", e);
        }
        return diskUsageSummary;
    }

    /**
     * Returns the value's toString, or "--" when the key is absent or maps to null. The HashMap
     * and Hashtable overloads have the same bodies because Hashtable is not a HashMap.
     */
    public String getStringValue(HashMap inputMap, String key) {
        String value = "--";
        if (inputMap.get(key) != null) {
            value = inputMap.get(key).toString();
        }
        return value;
    }

    /**
     * Despite its name, it returns a string and does not parse the value. It only swaps the
     * default to "0", so a non-numeric value passes through unchanged.
     */
    public String getIntValue(HashMap inputMap, String key) {
        String value = "0";
        if (inputMap.get(key) != null) {
            value = inputMap.get(key).toString();
        }
        return value;
    }

    /**
     * Hashtable overload of the "--" default lookup. The per-computer methods use this one, since
     * InvReportsUtil returns Hashtables.
     */
    public String getStringValue(Hashtable inputMap, String key) {
        String value = "--";
        if (inputMap.get(key) != null) {
            value = inputMap.get(key).toString();
        }
        return value;
    }

    /**
     * Hashtable overload of the "0" default lookup, used for the disk figures and for the asset
     * counts in getFormattedHashtable.
     */
    public String getIntValue(Hashtable inputMap, String key) {
        String value = "0";
        if (inputMap.get(key) != null) {
            value = inputMap.get(key).toString();
        }
        return value;
    }

    /**
     * Creates the object when given null and returns it after the put, so callers can reassign in
     * a chain. A JSONException from put is logged, and the object comes back without that key.
     */
    public JSONObject getJSONObject(String key, String value, JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "Exception while adding data to jsonobject ", e);
        }
        return jsonObject;
    }

    /**
     * Picks five counts and renames them. getIntValue never returns null, which matters here
     * because Hashtable.put would throw on a null value.
     */
    public Hashtable getFormattedHashtable(Hashtable hashtable) {
        Hashtable newHashtable = new Hashtable();
        newHashtable.put("total_hardware", getIntValue(hashtable, "HARDWARE_COUNT"));
        newHashtable.put("total_software", getIntValue(hashtable, "TOTAL_SW_COUNT"));
        newHashtable.put("commercial_software", getIntValue(hashtable, "COMM_SW_COUNT"));
        newHashtable.put("noncommercial_software", getIntValue(hashtable, "NONCOMM_SW_COUNT"));
        newHashtable.put("prohibited_software", getIntValue(hashtable, "PROHIBITEDSW_COUNT"));
        return newHashtable;
    }

    /**
     * Runs the checks in order and returns at the first failure: 1000 for a null or empty id, 1001
     * when no ManagedComputer row exists, 1002 for the listed installation statuses, and 1005 when
     * no InvComputer row exists. When every check passes, it returns an empty object. A database
     * error is logged and also yields an empty object, so callers go on as if the check had
     * passed.
     */
    public JSONObject checkResourceStatus(Object resourceID) {
        JSONObject errorObject = new JSONObject();
        if (resourceID != null && !resourceID.toString().isEmpty()) {
            // Long.parseLong throws NumberFormatException for a non-numeric id. That is not a
            // DataAccessException, so it reaches the caller's catch, and the caller returns an
            // empty section instead of an error code.
            Criteria criteria = new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), Long.valueOf(Long.parseLong(resourceID.toString())), QueryConstants.EQUAL);
            try {
                DataObject dataObject = DataAccess.get("ManagedComputer", criteria);
                if (dataObject.isEmpty()) {
                    errorObject = this.setErrorDetails("1001", "Provided Resource is not managed under DesktopCentral.");
                } else {
                    // Takes the ManagedComputer row matched by the RESOURCE_ID criteria.
                    Row row = dataObject.getRow("ManagedComputer");
                    Integer installationStatus = (Integer) row.get("INSTALLATION_STATUS");
                    // Installation statuses reported as agent not installed or uninstalled
                    if (installationStatus == 29 || installationStatus == 21 || installationStatus == 26 || installationStatus == 23 || installationStatus == 27) {
                        errorObject = this.setErrorDetails("1002", "Agent is not installed or uninstalled from resource");
                    } else {
                        // The same id is matched against InvComputer's COMPUTER_ID column, and a
                        // computer counts as scanned only when that row exists.
                        criteria = new Criteria(new Column("InvComputer", "COMPUTER_ID"), Long.valueOf(Long.parseLong(resourceID.toString())), QueryConstants.EQUAL);
                        dataObject = DataAccess.get("InvComputer", criteria);
                        if (dataObject.isEmpty()) {
                            errorObject = this.setErrorDetails("1005", "Scan task has not performed for the computer..");
                        }
                    }
                }
            } catch (DataAccessException e) {
                logger.log(Level.SEVERE, "Exception while collecting inventory summarychecking resource status ", e);
            }
        } else {
            errorObject = this.setErrorDetails("1000", "Resource ID is not provided or null.");
        }
        return errorObject;
    }

    /**
     * Builds the two-key error shape, and checkForError detects errors by the error_code key
     * alone.
     */
    public JSONObject setErrorDetails(String errorCode, String errorMessage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error_code", errorCode);
            jsonObject.put("error_description", errorMessage);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while setting error details in message response ", e);
        }
        return jsonObject;
    }

    /**
     * When resourceids is present, it must be a JSONArray. A ClassCastException, or a non-numeric
     * element that throws NumberFormatException, falls to the outer catch, and the scan is never
     * started. Without resourceids, clientsHash stays null and executeTaskNow is called with null.
     * The returned object has a status only when every step succeeded, and is otherwise empty.
     */
    public JSONObject scanAll(APIRequest apiRequest) {

        JSONObject scanSummary = new JSONObject();
        HashMap parameterList = apiRequest.getParameterList();
        Object resIds = parameterList.get("resourceids");
        String userAgent = (String) parameterList.get("User-Agent");
        try {
            Hashtable clientsHash = null;
            ArrayList clientsList = new ArrayList();
            if (resIds != null) {
                JSONArray resourceIDs = (JSONArray) resIds;
                for (int i = 0; i < resourceIDs.length(); i++) {
                    try {
                        // String.valueOf lets both numeric and string elements parse. Only
                        // JSONException is caught for each element here, so a bad element skips
                        // itself only in that case.
                        clientsList.add(Long.valueOf(Long.parseLong(String.valueOf(resourceIDs.get(i)))));
                    } catch (JSONException e) {
                        logger.log(Level.SEVERE, "JSONException while initiating inventory scan for all machines ", e);
                    }
                }
                // Distinct domain names of the requested resources, computed before the scan
                // statuses are read.
                List domainsList = getDomains(clientsList);
                // Maps each resource id to an Integer status. Ids whose status equals 1 are
                // collected, and only those are passed to updateFullScanStatus.
                HashMap resourceMap = InvDBUtil.getInstance().getScanStatus(clientsList);
                ArrayList resIDS = new ArrayList();
                Set keys = resourceMap.keySet();
                Iterator keyIte = keys.iterator();
                if (keyIte != null) {
                    while (keyIte.hasNext()) {
                        Long resourceid = (Long) keyIte.next();
                        if (((Integer) resourceMap.get(resourceid)).intValue() == 1) {
                            resIDS.add(resourceid);
                        }
                    }
                }
                InvDBUtil.getInstance().updateFullScanStatus(resIDS);
                clientsHash = new Hashtable();
                // CLIENTS receives the whole status map, including the resources whose status is
                // not 1.
                clientsHash.put("CLIENTS", resourceMap);
                clientsHash.put("DOMAINS", domainsList);
                clientsHash.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
                // The raw loginid object is stored here, while the calls below parse it to a long.
                clientsHash.put("TECHNICIAN_ID", parameterList.get("loginid"));
            }
            // The remote scan status is set to false and the technician's SCAN_INITIATED parameter
            // is set before the task runs. If either step throws, executeTaskNow is never reached.
            RemoteResourceUtil.getInstance().setInvetoryScanStatus(Boolean.FALSE);
            InvDBUtil.getInstance().updateInvTechnicianParameter(Long.parseLong(parameterList.get("loginid").toString()), "SCAN_INITIATED", "true");
            InvScanTaskExecutor.executeTaskNow(clientsHash, CustomerInfoUtil.getInstance().getCustomerId(), Long.parseLong(parameterList.get("loginid").toString()));
            scanSummary.put("status", "Scan initiated successfully");
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception while initiating inventory scan for all machines", exp);
        }
        return scanSummary;
    }

    /**
     * Returns the distinct DOMAIN_NETBIOS_NAME values of the given resources. String.valueOf turns
     * a null domain into the text "null". On any exception it returns the domains read so far, and
     * the connection is always closed in the finally block.
     */
    private List getDomains(ArrayList clientsList) {
        List domainList = new ArrayList();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        Criteria criteria = new Criteria(new Column("Resource", "RESOURCE_ID"), clientsList.toArray(), QueryConstants.IN);
        selectQuery.setCriteria(criteria);
        Column column = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
        selectQuery.addSelectColumn(column.distinct());
        Connection connection = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            DataSet dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            // getValue(1) reads the only selected column, which is the distinct domain name.
            while (dataset.next()) {
                domainList.add(String.valueOf(dataset.getValue(1)));
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "SQLException while getting list of domains for the given resources ", ex);
        } catch (QueryConstructionException ex) {
            logger.log(Level.SEVERE, "QueryConstructionException while getting list of domains for the given resources ", ex);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting list of domains for the given resources ", e);
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while cosing connection during listing of domains for the given resources ", e);
            }
        }
        return domainList;
    }

    /**
     * Sets isInvScanCompType and then runs exactly the same flow as scanAll, returning its result.
     */
    public JSONObject scanComputers(APIRequest apiRequest) {

        JSONObject scanSummary = new JSONObject();
        isInvScanCompType = true;
        scanSummary = this.scanAll(apiRequest);
        return scanSummary;
    }
    
    /**
     * Each entry has the form {"params": [...]}. Every helper catches its own database errors, so
     * a failing helper leaves an empty object, without params, under its key.
     */
    public JSONObject getFilterParams(APIRequest apiRequest) {
        JSONObject filters = new JSONObject();
        try{        
            filters.put("hardware_type_filter_params", this.getHardwareTypes());
            filters.put("computer_manufacturer_filter_params", this.getComputerMan());
            filters.put("software_manufacturer_filter_params", this.getSoftwareMan());
            filters.put("hardware_manufacturer_filter_params", this.getHardwareMan());
            filters.put("category_filter_params", this.getSoftwareCategory());
            filters.put("os_filter_params", this.getOSFilters(apiRequest));
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "Exception while getting list of filters ", e);
        }
        return filters;
    }

    /**
     * Takes the OS names from the keys of the same map getComputerByOS uses and discards the
     * counts. The names come in the map's iteration order.
     */
    private JSONObject getOSFilters(APIRequest apiRequest) {
        JSONObject osFilters = new JSONObject();
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            HashMap hashMap = InvDBUtil.getInstance().getComputerByOSCount(null, null, customerID, Long.parseLong(apiRequest.getParameterList().get("loginid").toString()));
            Set set = hashMap.keySet();
            Iterator<Row> iterator = set.iterator();
            JSONArray osArray = new JSONArray();
            while (iterator.hasNext()) {
                osArray.put(iterator.next());
            }
            osFilters.put("params", osArray);
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "DataAccessException while getting list of os available for filters ", e);
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "JSONException while getting list of os available for filters ", e);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting list of os available for filters ", e);
        }
        return osFilters;
    }

    /**
     * Selects both the id and the name columns, but returns only the category names, in the order
     * the DataObject yields the rows.
     */
    private JSONObject getSoftwareCategory() {
        JSONObject softwareCategory = new JSONObject();
        SelectQuery selectQuery;
        selectQuery = new SelectQueryImpl(Table.getTable("InvSoftwareCategory"));
        selectQuery.addSelectColumn(Column.getColumn("InvSoftwareCategory", "SW_CATEGORY_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvSoftwareCategory", "SW_CATEGORY_NAME"));
        try {
            DataObject dataObject = DataAccess.get(selectQuery);
            Iterator<Row> iterator = dataObject.getRows("InvSoftwareCategory");
            JSONArray softwareCategoryArray = new JSONArray();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                if (row != null) {
                    softwareCategoryArray.put(row.get("SW_CATEGORY_NAME"));
                }
            }
            softwareCategory.put("params", softwareCategoryArray);
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "DataAccessException while getting list of software category for filters ", e);
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "Exception while getting list of software category for filters ", e);
        }
        return softwareCategory;
    }

    /**
     * The inner join to InvSW limits the list to manufacturers that at least one software row
     * refers to.
     */
    private JSONObject getSoftwareMan() {
        JSONObject softwareMan = new JSONObject();
        SelectQuery selectQuery;
        selectQuery = new SelectQueryImpl(Table.getTable("InvManufacturer"));
        selectQuery.addJoin(new Join("InvManufacturer", "InvSW", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"));
        try {
            DataObject dataObject = DataAccess.get(selectQuery);
            Iterator<Row> iterator = dataObject.getRows("InvManufacturer");
            JSONArray softwareManArray = new JSONArray();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                if (row != null) {
                    softwareManArray.put(row.get("MANUFACTURER_NAME"));
                }
            }
            softwareMan.put("params", softwareManArray);
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "DataAccessException while getting list of software manufacturers for filters ", e);
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "Exception while getting list of os available software manufacturers for filters ", e);
        }
        return softwareMan;
    }

    /**
     * The inner join to InvHW limits the list to manufacturers that at least one hardware row
     * refers to.
     */
    private JSONObject getHardwareMan() {
        JSONObject hardwareMan = new JSONObject();
        SelectQuery selectQuery;
        selectQuery = new SelectQueryImpl(Table.getTable("InvManufacturer"));
        selectQuery.addJoin(new Join("InvManufacturer", "InvHW", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"));
        try {
            DataObject dataObject = DataAccess.get(selectQuery);
            Iterator<Row> iterator = dataObject.getRows("InvManufacturer");
            JSONArray hardwareManArray = new JSONArray();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                if (row != null) {
                    hardwareManArray.put(row.get("MANUFACTURER_NAME"));
                }
            }
            hardwareMan.put("params", hardwareManArray);
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "DataAccessException while getting list of hardware manufacturers for filters ", e);
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "Exception while getting list of hardware manufacturers for filters ", e);
        }
        return hardwareMan;
    }

    /**
     * The inner join to InvComputer limits the list to manufacturers that at least one computer
     * row refers to.
     */
    private JSONObject getComputerMan() {
        JSONObject computerMan = new JSONObject();
        SelectQuery selectQuery;
        selectQuery = new SelectQueryImpl(Table.getTable("InvManufacturer"));
        selectQuery.addJoin(new Join("InvManufacturer", "InvComputer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"));
        try {
            DataObject dataObject = DataAccess.get(selectQuery);
            Iterator<Row> iterator = dataObject.getRows("InvManufacturer");
            JSONArray compManArray = new JSONArray();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                if (row != null) {
                    compManArray.put(row.get("MANUFACTURER_NAME"));
                }
            }
            computerMan.put("params", compManArray);
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "DataAccessException while getting list of computer manufacturers for filters ", e);
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "Exception while getting list of computer manufacturers for filters ", e);
        }
        return computerMan;
    }

    /**
     * Selects all columns of InvHardwareType and returns only each row's DESCRIPTION value.
     */
    private JSONObject getHardwareTypes() {
        JSONObject hardwareTypes = new JSONObject();
        SelectQuery selectQuery;
        selectQuery = new SelectQueryImpl(Table.getTable("InvHardwareType"));
        selectQuery.addSelectColumn(new Column(null, "*"));
        try {
            DataObject dataObject = DataAccess.get(selectQuery);
            Iterator<Row> iterator = dataObject.getRows("InvHardwareType");
            JSONArray hwTypwArray = new JSONArray();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                if (row != null) {
                    hwTypwArray.put(row.get("DESCRIPTION"));
                }
            }
            hardwareTypes.put("params", hwTypwArray);
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "DataAccessException while getting list of hardware types for filters ", e);
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "Exception while getting list of hardware types for filters ", e);
        }
        return hardwareTypes;
    }
}
