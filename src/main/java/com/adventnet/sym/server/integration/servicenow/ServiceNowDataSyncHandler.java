/*
 * Pulls records from ServiceNow through SOAP getRecords requests for computers, software packages,
 * software installations, manufacturers, network adapters and users, and pairs them with local
 * inventory rows by writing mapping rows that store each local ID next to the ServiceNow sys_id. A
 * full sync suspends the "servicenow-data" queue and runs component types 1 to 5 in a fixed order.
 * Each type is fetched in pages of 1000 through the shared firstRow and limit cursor, and the
 * sys_created_on of the last record becomes a watermark, so the next run asks only for newer
 * records. A single-computer variant fetches by name and domain instead of by watermark. Sync
 * status flags are cached in static fields and mirrored into stored ServiceNow parameters.
 */
package com.adventnet.sym.server.integration.servicenow;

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
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowRequestPost;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowResponseParser;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.soap.SOAPMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance. The paging cursor lives in instance fields of that one
 * object and every request builder reads it, so two paged syncs running at the same time on it
 * would share and advance the same cursor.
 */
public class ServiceNowDataSyncHandler {


    /**
     * The constants from here to LIMIT are keys in the per-request JSON object that the
     * get*Columns builders fill. commonSyncProperties also uses them as values, naming which JSON
     * key feeds each SOAP parameter. SYS_CREATED_ON is both the sort column and the field whose
     * value becomes the stored watermark.
     */
    public static final String ENCODED_QUERY = "encoded_query";
    public static final String EXCLUDED_COLUMNS = "excluded_columns";
    public static final String ORDER_BY = "order_by";
    public static final String SYS_CREATED_ON = "sys_created_on";
    public static final String LIMIT = "limit";

    /**
     * Row offset of the next page. resetFirstRow sets it to 0, and syncData and syncUserData add
     * 1000 per extra page. Every get*Columns builder reads it when it builds a request.
     */
    private int firstRow = 0;
    /**
     * Reset to 1000 and raised by 1000 per extra page, alongside firstRow. For example, after two
     * extra pages firstRow is 2000 and limit is 3000. Only getSoftwareColumns and getUserColumns
     * read it; the other builders send a fixed literal instead.
     */
    private int limit = 0;

    private static ServiceNowDataSyncHandler serviceNowDataSyncHandler = null;
    Logger serviceNowLogger = Logger.getLogger("ServiceNowSyncLogger");
    private String sourceClass = "ServiceNowDataSyncHandler";

    /**
     * Static, so it is shared by every caller. It is set before the full sync's try block and
     * cleared on both the success path and the failure path.
     */
    private static boolean isDataSyncInProgress = Boolean.FALSE;
    /**
     * Starts TRUE so the first getIsDatasyncFailed call consults the stored parameter. Once it
     * becomes false it is not re-read until the failure path of syncDataFromServiceNow sets it
     * true again.
     */
    private static boolean isDataSyncFailed = Boolean.TRUE;
    /**
     * Three-state cache: -1 means the stored parameter has not been read yet, 0 means not
     * completed, and 1 means completed.
     */
    private static int isDataSyncCompleted = -1;


    private ServiceNowDataSyncHandler(){}

    /**
     * Creates the instance lazily on the first call and returns the same object on every later
     * call.
     */
    public static ServiceNowDataSyncHandler getInstance() {
        if(serviceNowDataSyncHandler == null) {
            serviceNowDataSyncHandler = new ServiceNowDataSyncHandler();
        }
        return serviceNowDataSyncHandler;
    }

    /**
     * Returns whether the initial full data sync from ServiceNow is completed.
     *
     * @return 1 if completed, else 0
     */
    public int getIsDataSyncCompleted(){
        // The stored parameter is read only while the cache holds -1. After that the cached 0 or 1
        // is returned until the failure path of syncDataFromServiceNow puts -1 back.
        if(isDataSyncCompleted == -1){
            String dataSync = ServiceNowUtil.getInstance().getServiceNowParameter("IS_DATA_SYNC_COMPLETED");
            // A missing parameter, or any value other than "true" in any letter case, gives 0.
            isDataSyncCompleted= (dataSync != null && "true".equalsIgnoreCase(dataSync))?1:0;
        }
        return isDataSyncCompleted;

    }

    /**
     * Returns whether the initial full sync of user mapping from ServiceNow is completed.
     *
     * @return 1 if completed, else 0
     */
    public int getIsUserDataSyncCompleted(){
        // Not cached; the stored parameter is read again on every call.
        String dataSync = ServiceNowUtil.getInstance().getServiceNowParameter("IS_USERDATA_SYNC_COMPLETED");
        return (dataSync != null && "true".equalsIgnoreCase(dataSync))?1:0;
    }
    /**
     * Used to check the datasync already triggered or not.
     *
     * @return boolean
     */
    public boolean getDataSyncInProgress(){
        return isDataSyncInProgress;
    }

    /**
     * Returns whether the last data sync failed.
     *
     * @return boolean
     */
    public boolean getIsDatasyncFailed(){
        // While the cached flag is true, the parameter is re-read. Its presence with any value
        // counts as failed, and its absence turns the flag false, after which no further reads
        // happen.
        if(isDataSyncFailed){
            isDataSyncFailed = ServiceNowUtil.getInstance().getServiceNowParameter("IS_DATA_SYNC_FAILED")!=null ? Boolean.TRUE : Boolean.FALSE;
        }
        return isDataSyncFailed;
    }

    /**
     * To get sys informations column names
     *
     * @return String
     */
    public String getDBObjectExcludedColumns(){
        // A single comma-separated string with no spaces, in the same format as the other
        // excluded-column lists below.
        return "is_extendable,sys_replace_on_upgrade,sys_created_on,user_role,live_feed_enabled,sys_policy,sys_updated_by,sys_package,sys_update_name,number_ref,sys_mod_count,"
                +"sys_name,actions_access,sys_updated_on,sys_id,label,alter_access,create_access_controls,access,sys_created_by,client_scripts_access,sys_class_name,extension_model,"
                +"super_class,sys_customer_update,sys_scope,configuration_access,delete_access,read_access,update_access,create_access";
    }

    /**
     * To get exclude computer column names
     *
     * @return computer
     */
    public String getComputerExcludedColumns(){
        // Sent as the excluded_columns value by getComputerColumns. It leaves out name, sys_id,
        // os_domain and sys_created_on, which saveComputerResponse and the watermark step read
        // from each record.
        return "asset_tag,assigned,assigned_to,assignment_group,attributes,can_print,category,cd_rom,cd_speed,change_control,chassis_type,checked_in,"
                +"checked_out,comments,company,cost,cost_cc,cost_center,cpu_core_count,cpu_core_thread,cpu_count,cpu_manufacturer,cpu_name,cpu_speed,cpu_type,default_gateway,"
                +"delivery_date,department,discovery_source,disk_space,dns_domain,due,due_in,fault_count,first_discovered,floppy,form_factor,fqdn,gl_account,hardware_status,hardware_substatus,"
                +"install_date,install_status,invoice_number,ip_address,justification,last_discovered,lease_id,location,mac_address,maintenance_schedule,managed_by,manufacturer,model_id,model_number,"
                +"monitor,operational_status,order_date,os,os_address_width,os_service_pack,os_version,owned_by,po_number,purchase_date,ram,schedule,short_description,skip_sync,start_date,subcategory,"
                +"support_group,supported_by,sys_class_name,sys_created_by,sys_domain,sys_domain_path,sys_mod_count,sys_tags,sys_updated_by,sys_updated_on,unverified,vendor,virtual,warranty_expiration";
    }

    /**
     * To get exclude software column names
     *
     * @return software.
     */
    public String getSoftwareExcludedColumns(){
        // Used by getSoftwareColumns. The list keeps package_name, sys_id and sys_created_on,
        // which saveSoftwareResponse and updateLastCreatedTime depend on.
        return "asset_tag,asset,assigned_to,assigned,assignment_group,attributes,can_print,category,change_control,checked_in,checked_out,comments,company,correlation_id,cost_cc,cost_center,cost,"
                +"delivery_date,department,discovery_source,dns_domain,due_in,due,fault_count,first_discovered,fqdn,gl_account,install_count,install_date,install_status,invoice_number,ip_address,"
                +"justification,key,last_discovered,lease_id,license_available,license_count,location,mac_address,maintenance_schedule,managed_by,manufacturer,model_id,model_number,"
                +"monitor,msft_sms_id,operational_status,order_date,owned_by,part_of,po_number,purchase_date,schedule,serial_number,short_description,skip_sync,start_date,subcategory,"
                +"support_group,supported_by,sys_class_name,sys_created_by,sys_domain_path,sys_domain,sys_mod_count,sys_tags,sys_updated_by,sys_updated_on,unverified,vendor,warranty_expiration";
    }

    /**
     * To get exclude network adapter column names
     *
     * @return network adapter.
     */
    public String getNWAdapterExcludedColumns(){
        // Used by getNWAdapterColumns. The list keeps mac_address, cmdb_ci, short_description,
        // sys_id and sys_created_on, which getComputerIDs, saveNWAdapterResponse and the watermark
        // step read.
        return "warranty_expiration,virtual,vendor,unverified,sys_updated_on,sys_updated_by,sys_tags,sys_mod_count,sys_domain,sys_domain_path,sys_created_by,sys_class_name,"
                +"supported_by,support_group,subcategory,start_date,skip_sync,serial_number,schedule,purchase_date,po_number,owned_by,order_date,operational_status,"
                +"monitor,model_number,model_id,manufacturer,managed_by,maintenance_schedule,mac_manufacturer,location,lease_id,last_discovered,justification,invoice_number,"
                +"install_status,install_date,gl_account,fqdn,first_discovered,fault_count,due,due_in,dns_domain,discovery_source,dhcp_enabled,department,delivery_date,cost,"
                +"cost_center,cost_cc,correlation_id,company,comments,checked_out,checked_in,change_control,category,can_print,attributes,assignment_group,assigned,assigned_to,"
                +"asset,asset_tag,alias";
    }

    /**
     * To get exclude servicenow user column names
     *
     * @return servicenow user column names
     */
    public String getUserExcludedColumns(){
        // Used by getUserColumns for the sys_user request; the remaining fields are passed as they
        // are to updateDCSWUser.
        return "active,building,city,country,gender,schedule,phone,photo,roles,calendar_integration,company,cost_center,date_format,"
                +"default_perspective,department,email,employee_number,failed_attempts,home_phone,internal_integration_user,introduction,"
                +"last_login_time,location,locked_out,manager,mobile_phone,notification,password_needs_reset,preferred_language,"
                +"sys_class_name,sys_created_by,sys_created_on,sys_domain_path,sys_mod_count,sys_updated_by,time_format";
    }

    /**
     * To get exclude manufacturer column names
     *
     * @return manufacturer column names
     */
    public String getManufacturerExcludedColumns(){
        // Used by getManufactureColumns. The list keeps name and sys_id, which
        // saveManufacturerResponse matches and stores.
        return "apple_icon,banner_image_light,banner_image,banner_text,city,contact,country,customer,discount,fax_phone,fiscal_year,lat_long_error,latitude,longitude,manufacturer,market_cap,notes,num_employees,parent,phone,primary,profits,"
                +"publicly_traded,rank_tier,revenue_per_year,state,stock_price,stock_symbol,street,sys_created_by,sys_mod_count,sys_tags,sys_updated_by,sys_updated_on,theme,vendor_manager,vendor_type,vendor,website,zip";
    }

    /**
     * To get exclude software installation column names
     *
     * @return software installation column names
     */
    public String getSWInstallationExcludedColumns(){
        // Used by getSoftwareInstallationColumns. The list keeps software, installed_on, sys_id
        // and sys_created_on, which getSoftwareInsComputerIDs, saveSoftwareInstallationResponse
        // and the watermark step need.
        return "install_date,name,sys_created_by,sys_mod_count,sys_tags,sys_updated_by,sys_updated_on,uninstall_string";
    }


    /**
     * Used to sync data from servicenow to dc.
     */
    public void syncDataFromServiceNow(){
        // Set before the try block so getDataSyncInProgress reports true for the whole run,
        // including while the queue is being suspended.
        isDataSyncInProgress = Boolean.TRUE;
        String sourceMethod = "syncDataFromServiceNow";
        SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow data started");
        SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Disabling the servicenow queue since data sync is going to start.. will be enabled after sync");
        try {
            // Processing of the "servicenow-data" queue is paused for the whole run. It is resumed
            // only after all five component syncs succeed; the catch path leaves the queue in its
            // suspended state.
            DCQueue serviceNowQueue = DCQueueHandler.getQueue("servicenow-data");
            if (!serviceNowQueue.isQueueSuspended()) {
                serviceNowQueue.suspendQExecution();
            }
            // Each component is timed separately; the logged duration is whole seconds, truncated
            // by integer division.
            Long currentTime = System.currentTimeMillis();

            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow computer data started");
            // The order of the five calls matters. The installation and adapter saves inner-join
            // ServiceNowInvComputer, and installations also inner-join ServiceNowInvSW, so
            // computers (1) and software (2) must be mapped before types 3 and 5 can match
            // anything.
            syncData(1);
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow comptuer data ended, time taken for syncing is "+(System.currentTimeMillis() - currentTime)/1000 + "Seconds");

            currentTime = System.currentTimeMillis();
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow software data started");
            syncData(2);
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow software data ended, time taken for syncing is "+(System.currentTimeMillis() - currentTime)/1000 + "Seconds");

            currentTime = System.currentTimeMillis();
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow software installation data started");
            syncData(3);
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow software installation data ended, time taken for syncing is "+(System.currentTimeMillis() - currentTime)/1000 + "Seconds");

            currentTime = System.currentTimeMillis();
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow manufacturer data started");
            syncData(4);
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow manufacturer data ended, time taken for syncing is "+(System.currentTimeMillis() - currentTime)/1000 + "Seconds");

            currentTime = System.currentTimeMillis();
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow Network Adapter data started");
            syncData(5);
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow Network Adapter data ended, time taken for syncing is "+(System.currentTimeMillis() - currentTime)/1000 + "Seconds");

            if(serviceNowQueue.isQueueSuspended()) {
                serviceNowQueue.resumeQExecution();
            }
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Resuming servicenow queue since data sync is completed successfully");
        }catch (Exception e){
            // A failure in any component stops the remaining ones, because syncData throws
            // straight out to this catch.
            isDataSyncInProgress = Boolean.FALSE;
            // A failure event is logged and the parameter written only when the last known state
            // was not failed, so repeated failures produce one event until a success clears the
            // flag.
            if(!getIsDatasyncFailed()){
                DCEventLogUtil.getInstance().addEvent(EventConstant.SERVICENOW_SYNC_FAILED,"DC-SYSTEM-USER",
                            null,"dc.admin.servicenow.sync.failed",
                            null,false,CustomerInfoUtil.getInstance().getCustomerId());
                ServiceNowUtil.getInstance().updateServiceNowParameter("IS_DATA_SYNC_FAILED","true");
                isDataSyncFailed = Boolean.TRUE;
            }
            // A previously completed sync is marked incomplete again, and the cache goes back to
            // -1 so the next getIsDataSyncCompleted re-reads the stored value.
            if(isDataSyncCompleted == 1){
                ServiceNowUtil.getInstance().updateServiceNowParameter("IS_DATA_SYNC_COMPLETED","false");
                isDataSyncCompleted = -1;
            }
            SyMLogger.error(serviceNowLogger, sourceClass, sourceMethod, "Exception occurred while syncing Servicenow data",e);
            // Returning here skips the success bookkeeping and the success event below.
            return;
        }
        SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow data ended");
        isDataSyncInProgress = Boolean.FALSE;
        // Both -1 and 0 lead to a write, so a run that never read the cache still stores "true"
        // once.
        if(isDataSyncCompleted == -1 || isDataSyncCompleted ==0){
            ServiceNowUtil.getInstance().updateServiceNowParameter("IS_DATA_SYNC_COMPLETED","true");
            isDataSyncCompleted = 1;
        }
        // isDataSyncFailed also starts as true before any read, so the first successful run
        // deletes the parameter even if it was never written.
        if(isDataSyncFailed){
            ServiceNowUtil.getInstance().deleteServiceNowParameter("IS_DATA_SYNC_FAILED");
            isDataSyncFailed = Boolean.FALSE;
        }
        // A success event is logged after every successful full run, not only the first one.
        DCEventLogUtil.getInstance().addEvent(EventConstant.SERVICENOW_SYNC_SUCCESS,"DC-SYSTEM-USER",
                            null,"dc.admin.servicenow.sync_success",
                            null,false,CustomerInfoUtil.getInstance().getCustomerId());
    }

    /**
     * Fetches one component type page by page and saves each page. For example, with 2350 records
     * newer than the watermark: the first request at firstRow 0 returns 1000, the second at 1000
     * returns 1000, and the third at 2000 returns 350, which ends the loop. The last record of the
     * last non-empty page then becomes the new watermark. With exactly 1000 records, a second
     * request returns nothing and the watermark comes from the first page.
     */
    private void syncData(int componentType)throws Exception{
        // Page size. The loop asks for another page only while the previous page held exactly this
        // many records.
        final int requestLimit = 1000;
        // Both cursor fields are reset here because they still hold the values left by the
        // previous component type.
        resetFirstRow();
        resetLimit();
        SOAPMessage soapMessage = getSOAPMessage(componentType);
        // processMultipleResponse turns the SOAP reply into a JSONObject whose
        // "getRecordsResponse" array holds the records. A missing array leaves responseArray null.
        JSONObject responseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(getPostURI(componentType), soapMessage,false));
        JSONArray responseArray = responseObject.optJSONArray("getRecordsResponse");
        // If the first page has no array, nothing is saved and the stored watermark stays
        // unchanged.
        if(responseArray != null){
            saveResponse(componentType,responseArray);
            JSONObject jsonObject = null;
            // Tracks the last record seen. Pages are ordered by sys_created_on, so this is the
            // record whose creation time is stored at the end.
            if(responseArray.length()>=1){
                jsonObject = responseArray.getJSONObject(responseArray.length()-1);
            }
            while(responseArray != null && responseArray.length() == requestLimit){
                // The cursor must advance before getSOAPMessage runs, because the column builders
                // read firstRow and limit when they build the message.
                firstRow = firstRow+requestLimit;
                limit = limit+requestLimit;
                soapMessage = getSOAPMessage(componentType);
                responseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(getPostURI(componentType), soapMessage,false));
                responseArray = responseObject.optJSONArray("getRecordsResponse");
                // May receive null when a later page has no array; every save method checks for
                // null first.
                saveResponse(componentType,responseArray);
                // An empty or missing page keeps the previous page's last record as the watermark.
                if(responseArray != null && responseArray.length()>=1){
                    jsonObject = responseArray.getJSONObject(responseArray.length()-1);
                }
            }
            // The watermark is written once, after all pages. If a page throws, the watermark is
            // not advanced and the next run fetches from the old one. Records that are already
            // mapped are left out by the save methods' unmapped-only queries, so re-fetched pages
            // add no duplicate rows.
            updateLastCreatedTime(jsonObject,getSNPAramKey(componentType));
        }
    }

    /**
     * Pages through ServiceNow sys_user records changed after the newest local MODIFY_TIME and
     * hands each page to updateDCSWUser. Any exception stores "false" for the user-sync flag
     * instead of propagating.
     */
    public void syncUserData(){
        try {
            serviceNowLogger.log(Level.INFO, "ServiceNow User Mapping data sync started");
            Long currentTime = System.currentTimeMillis();
            final int requestLimit = 1000;
            resetFirstRow();
            resetLimit();
            // Uses the "sys" prefix and the sys_user namespace, unlike the "cmdb" requests used
            // for inventory data.
            SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("sys", "http://www.service-now.com/sys_user");
            String operation = "getRecords";
            // Computed once and reused for every page, so the filter stays fixed while only
            // firstRow and limit advance.
            String modifiedTime = getUserLastModifyTime();
            HashMap userDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(getUserColumns(modifiedTime), getInstance().commonSyncProperties());
            ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "sys", userDetailsMap);
            soapMessage.saveChanges();
            // The user-mapping parser returns a JSONObject rather than an array, and it may be
            // null.
            JSONObject responseObject = ServiceNowResponseParser.getInstance().processResponseforUserMapping(ServiceNowRequestPost.getInstance().postDataToServiceNow("/sys_user.do?SOAP", soapMessage,false));
            // A null first response stores nothing and leaves the completion flag unchanged.
            if(responseObject != null){
                ServiceNowUtil.getInstance().updateDCSWUser(responseObject);
                // For a JSONObject, length() is the number of keys, so paging continues only while
                // a page produced exactly 1000 keys.
                while(responseObject.length() == requestLimit){
                    // Advanced before the message is rebuilt, because getUserColumns reads both
                    // fields.
                    firstRow = firstRow+requestLimit;
                    limit = limit+requestLimit;
                    soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("sys", "http://www.service-now.com/sys_user");
                    userDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(getUserColumns(modifiedTime), getInstance().commonSyncProperties());
                    ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "sys", userDetailsMap);
                    soapMessage.saveChanges();
                    responseObject = ServiceNowResponseParser.getInstance().processResponseforUserMapping(ServiceNowRequestPost.getInstance().postDataToServiceNow("/sys_user.do?SOAP", soapMessage,false));
                    ServiceNowUtil.getInstance().updateDCSWUser(responseObject);
                }
                // Reached only after every page has been handed to updateDCSWUser without an
                // exception.
                ServiceNowUtil.getInstance().updateServiceNowParameter("IS_USERDATA_SYNC_COMPLETED","true");
                serviceNowLogger.log(Level.INFO, "Syncing of ServiceNow usermapping data ended, time taken for syncing is "+(System.currentTimeMillis() - currentTime)/1000 + "Seconds");
                serviceNowLogger.log(Level.INFO, "ServiceNow User Mapping data sync completed");
            }
        }catch (Exception ex){
            // Any failure, including one in the middle of paging, stores "false", even if earlier
            // pages were already written.
            ServiceNowUtil.getInstance().updateServiceNowParameter("IS_USERDATA_SYNC_COMPLETED","false");
            serviceNowLogger.log(Level.SEVERE, "Exception while fetching the user from ServiceNow",ex );
        }
    }

    /**
     * Sends a page to the save method for its component type: 1 computer, 2 software, 3
     * installation, 4 manufacturer, 5 network adapter. An unknown code does nothing, and the
     * method always returns null.
     */
    private String saveResponse(int componentType, JSONArray responseArray) throws Exception{
        switch(componentType){
            case 1:
                saveComputerResponse(responseArray);
                break;
            case 2:
                saveSoftwareResponse(responseArray);
                break;
            case 4:
                saveManufacturerResponse(responseArray);
                break;
            case 5:
                saveNWAdapterResponse(responseArray);
                break;
            case 3:
                saveSoftwareInstallationResponse(responseArray);
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Names the stored watermark parameter for each component type. getCreatedTime reads the same
     * keys when the next run builds its encoded query, so the names here and in the builders must
     * stay identical.
     */
    private String getSNPAramKey(int componentType) throws Exception{
        switch(componentType){
            case 1:
                return "COMPUTER_CREATED_TIME";
            case 2:
                return "SOFTWARE_CREATED_TIME";
            case 4:
                return "MANUFACTURER_CREATED_TIME";
            case 5:
                return "NETWORK_ADAPTER_CREATED_TIME";
            case 3:
                return "SOFTWARE_INSTALLATION_CREATED_TIME";
            default:
                return null;
        }
    }

    /**
     * Passes null, or no argument for manufacturers, so each builder uses the watermark query
     * instead of a per-record filter.
     */
    private SOAPMessage getSOAPMessage(int componentType) throws Exception{
        switch(componentType){
            case 1:
                return constructComputerDataSync(null);
            case 2:
                return constructSoftwareDataSync(null);
            case 4:
                return constructManufacturerDataSync();
            case 5:
                return constructNWAdapterDataSync(null);
            case 3:
                return constructSoftwareInstallationDataSync(null);
            default:
                return null;
        }
    }

    /**
     * Table endpoint for each component type. It must match the namespace that the corresponding
     * builder passes to createSOAPRequest.
     */
    private String getPostURI(int componentType) throws Exception{
        switch(componentType){
            case 1:
                return "/cmdb_ci_computer.do?SOAP";
            case 2:
                return "/cmdb_ci_spkg.do?SOAP";
            case 4:
                return "/core_company.do?SOAP";
            case 5:
                return "/cmdb_ci_network_adapter.do?SOAP";
            case 3:
                return "/cmdb_software_instance.do?SOAP";
            default:
                return null;
        }
    }

    private void resetFirstRow(){
        this.firstRow = 0;
    }

    private void resetLimit(){
        this.limit = 1000;
    }

    /**
     * To construct soap message for computer data sync
     *
     * @param resourceID
     * @return soap message
     */
    public SOAPMessage constructComputerDataSync(Long resourceID)throws Exception{
        // Builds a getRecords request for cmdb_ci_computer. A null resourceID selects records by
        // watermark; a non-null one selects by the local computer's name and domain. saveChanges
        // is called so the SOAP message reflects the added element before it is posted.
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_computer");
        String operation = "getRecords";
        // constructDataMap combines the single-object column array with the parameter-name mapping
        // from commonSyncProperties into the map that createElement writes into the envelope.
        HashMap compDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(getComputerColumns(resourceID),commonSyncProperties());
        ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", compDetailsMap);
        soapMessage.saveChanges();
        return soapMessage;
    }

    /**
     * To construct soap message for software data sync
     *
     * @param softwareIDs software ids belongsto same computer.
     * @return soap message
     */
    public SOAPMessage constructSoftwareDataSync(List softwareIDs)throws Exception{
        // A null list gives a watermark query; a list of software sys_ids gives a sys_idIN filter
        // built by getINCriteria.
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_spkg");
        String operation = "getRecords";
        HashMap swDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(getSoftwareColumns(softwareIDs),commonSyncProperties());
        ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", swDetailsMap);
        soapMessage.saveChanges();
        return soapMessage;
    }

    /**
     * To construct soap message for software installation data sync
     *
     * @param sysID
     * @return soap message
     */
    public SOAPMessage constructSoftwareInstallationDataSync(String sysID)throws Exception{
        // A null sysID gives a watermark query; otherwise sysID is a computer's ServiceNow sys_id,
        // matched against installed_on.
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_software_instance");
        String operation = "getRecords";
        HashMap swDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(getSoftwareInstallationColumns(sysID), commonSyncProperties());
        ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", swDetailsMap);
        soapMessage.saveChanges();
        return soapMessage;
    }

    /**
     * To construct soap message for manufacturer data sync
     *
     * @return soap message
     */
    public SOAPMessage constructManufacturerDataSync()throws Exception{
        // Manufacturers are always fetched by watermark, so this builder has no filter argument.
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/core_company");
        String operation = "getRecords";
        HashMap manDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(getManufactureColumns(), commonSyncProperties());
        ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", manDetailsMap);
        soapMessage.saveChanges();
        return soapMessage;
    }

    /**
     * To construct soap message for Network adapter data sync
     *
     * @param sysID
     * @return soap message
     */
    public SOAPMessage constructNWAdapterDataSync(String sysID)throws Exception{
        // A null sysID gives a watermark query; otherwise sysID is a computer's ServiceNow sys_id,
        // matched against cmdb_ci.
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_network_adapter");
        String operation = "getRecords";
        HashMap nwAdapterDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(getNWAdapterColumns(sysID), commonSyncProperties());
        ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", nwAdapterDetailsMap);
        soapMessage.saveChanges();
        return soapMessage;
    }

    /**
     * Used to update common sync properties for all componant types.
     *
     * @return HashMap
     */
    public HashMap commonSyncProperties(){
        // Maps each SOAP parameter name to the key holding its value in the column object.
        // "__first_row" maps to itself because the builders store firstRow under that literal key
        // rather than under a constant.
        HashMap computerProperties = new HashMap();
        computerProperties.put("__limit",LIMIT);
        computerProperties.put("__first_row","__first_row");
        computerProperties.put("__order_by",ORDER_BY);
        computerProperties.put("__exclude_columns",EXCLUDED_COLUMNS);
        computerProperties.put("__encoded_query",ENCODED_QUERY);
        return computerProperties;
    }

    /**
     * Builds the encoded query "sys_created_on>" followed by the stored watermark. For example, a
     * stored value V gives "sys_created_on>V". With no stored value the string ends in 0.
     */
    private String getCreatedTime(String key){
        Object value = ServiceNowUtil.getInstance().getServiceNowParameter(key);
        if(value != null){
            return SYS_CREATED_ON+">"+value.toString();
        }
        return SYS_CREATED_ON+">"+0;
    }

    /**
     * Returns a one-element array holding the request settings. Here the limit is the literal
     * "1000", not the limit field, while firstRow still comes from the field.
     */
    private JSONArray getComputerColumns(Long resourceID) throws Exception{
        JSONArray computerCols = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(LIMIT,"1000");
        jsonObject.put("__first_row", firstRow);
        jsonObject.put(ORDER_BY, SYS_CREATED_ON);
        jsonObject.put(EXCLUDED_COLUMNS, getComputerExcludedColumns());
        if(resourceID == null){
            jsonObject.put(ENCODED_QUERY ,getCreatedTime("COMPUTER_CREATED_TIME"));
        }else{
            String criteria = getComputerCriteria(resourceID);
            jsonObject.put(ENCODED_QUERY ,criteria);
        }
        computerCols.put(jsonObject);
        return computerCols;
    }

    /**
     * Looks up the given computer and builds the encoded query "name=<computer
     * name>^os_domain=<domain netbios name>". It returns null when the computer is not in
     * InvComputer, or when a DataAccessException is printed.
     */
    private String getComputerCriteria(Long resourceID){
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
        Join j = new Join("InvComputer","Resource",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
        selectQuery.addJoin(j);
        Criteria computerIdCri = new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
        selectQuery.setCriteria(computerIdCri);
        selectQuery.addSelectColumn(Column.getColumn("InvComputer", "COMPUTER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvComputer", "CAPTION"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("Resource","NAME"));
        DataObject dataObject = null;
        try{
            dataObject = DataAccess.get(selectQuery);
            if(dataObject == null || dataObject.isEmpty()){
                return null;
            }
            Row computerRow = dataObject.getRow("InvComputer");
            // Finds the Resource row whose RESOURCE_ID equals the computer's COMPUTER_ID, the same
            // pairing as the join above.
            Row resourceRow = dataObject.getRow("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), computerRow.get("COMPUTER_ID"), QueryConstants.EQUAL));
            // The name comes from SoMUtil.getComputerName, not from the NAME or CAPTION columns
            // selected above. Only the domain is taken from the query result.
            return "name="+SoMUtil.getInstance().getComputerName(resourceID)+"^os_domain="+resourceRow.get("DOMAIN_NETBIOS_NAME").toString();
        }catch(DataAccessException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the computer builder, this one sends the current limit field, so on the third page it
     * sends 3000 alongside firstRow 2000.
     */
    private JSONArray getSoftwareColumns(List softwareIDs) throws Exception{
        JSONArray computerCols = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(LIMIT,limit);
        jsonObject.put("__first_row", firstRow);
        jsonObject.put(ORDER_BY, SYS_CREATED_ON);
        jsonObject.put(EXCLUDED_COLUMNS, getSoftwareExcludedColumns());
        if(softwareIDs == null){
            jsonObject.put(ENCODED_QUERY ,getCreatedTime("SOFTWARE_CREATED_TIME"));
        }else{
            jsonObject.put(ENCODED_QUERY ,getINCriteria(softwareIDs));
        }
        computerCols.put(jsonObject);
        return computerCols;
    }

    /**
     * Joins the IDs after "sys_idIN", each followed by a comma. For example, [a, b] gives
     * "sys_idINa,b,", and an empty list gives "sys_idIN".
     */
    public String getINCriteria(List softwareIDs){
        StringBuilder softwareCri = new StringBuilder("sys_idIN");
        Iterator itr = softwareIDs.iterator();
        String softwareID = "";
        while(itr.hasNext()){
            softwareID = String.valueOf(itr.next());
            softwareCri.append(softwareID).append(",");
        }
        return softwareCri.toString();
    }

    /**
     * Sends the literal "10000" as its limit, while syncData still pages in steps of 1000.
     */
    private JSONArray getSoftwareInstallationColumns(String installedOn) throws Exception{
        JSONArray computerCols = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(LIMIT,"10000");
        jsonObject.put("__first_row", firstRow);
        jsonObject.put(ORDER_BY, SYS_CREATED_ON);
        jsonObject.put(EXCLUDED_COLUMNS, getSWInstallationExcludedColumns());
        if(installedOn == null){
            jsonObject.put(ENCODED_QUERY ,getCreatedTime("SOFTWARE_INSTALLATION_CREATED_TIME"));
        }else{
            // Single-computer mode: selects the installation records whose installed_on equals the
            // computer's sys_id.
            jsonObject.put(ENCODED_QUERY ,"installed_on="+installedOn);
        }
        computerCols.put(jsonObject);
        return computerCols;
    }

    private JSONArray getManufactureColumns() throws Exception{
        JSONArray computerCols = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(LIMIT,"1000");
        jsonObject.put("__first_row", firstRow);
        jsonObject.put(ORDER_BY, SYS_CREATED_ON);
        jsonObject.put(EXCLUDED_COLUMNS, getManufacturerExcludedColumns());
        jsonObject.put(ENCODED_QUERY ,getCreatedTime("MANUFACTURER_CREATED_TIME"));
        computerCols.put(jsonObject);
        return computerCols;
    }

    private JSONArray getNWAdapterColumns(String sysID) throws Exception{
        JSONArray computerCols = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(LIMIT,"1000");
        jsonObject.put("__first_row", firstRow);
        jsonObject.put(ORDER_BY, SYS_CREATED_ON);
        jsonObject.put(EXCLUDED_COLUMNS, getNWAdapterExcludedColumns());
        if(sysID == null){
            jsonObject.put(ENCODED_QUERY ,getCreatedTime("NETWORK_ADAPTER_CREATED_TIME"));
        }else{
            // Single-computer mode: selects the adapter records whose cmdb_ci equals the
            // computer's sys_id.
            jsonObject.put(ENCODED_QUERY ,"cmdb_ci="+sysID);
        }
        computerCols.put(jsonObject);
        return computerCols;
    }

    /**
     * Reads the shared cursor, so it must be called after syncUserData has set firstRow and limit
     * for the current page. With no modify time, the encoded query value is the literal
     * "__encoded_query".
     */
    public JSONArray getUserColumns(String mofifyTime)throws Exception{
        JSONArray userCols = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(LIMIT, limit);
        jsonObject.put("__first_row", firstRow);
        jsonObject.put(ORDER_BY, SYS_CREATED_ON);
        jsonObject.put(EXCLUDED_COLUMNS, getUserExcludedColumns());
        if(mofifyTime != null){
            jsonObject.put(ENCODED_QUERY ,"sys_updated_on>"+mofifyTime);
        }else{
            jsonObject.put(ENCODED_QUERY ,"__encoded_query");
        }
        userCols.put(jsonObject);
        return userCols;
    }

    /**
     * Loads the DCSNOWUserDetails rows sorted by MODIFY_TIME, takes the first row, and formats its
     * millisecond value as "yyyy-MM-dd HH:mm:ss" in the server's default time zone. It returns
     * null when the table is empty or when any exception occurs; the exception itself is not
     * logged.
     */
    public String getUserLastModifyTime()throws Exception{
        String mofifyTime = null;
        try{
            SelectQueryImpl query = new SelectQueryImpl(new Table("DCSNOWUserDetails"));
            query.addSelectColumn(new Column("DCSNOWUserDetails","*"));
            Row DCSNowUserMappingRow = null;
            long modifiedTime = 0;
            query.addSortColumn(new SortColumn(new Column("DCSNOWUserDetails", "MODIFY_TIME"), false));
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            if (dataObject != null && !dataObject.isEmpty()) {
                DCSNowUserMappingRow = dataObject.getFirstRow("DCSNOWUserDetails");
                modifiedTime = (Long) DCSNowUserMappingRow.get("MODIFY_TIME");
                SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // DateFormat.format(Object) accepts the boxed long as milliseconds since the
                // epoch.
                mofifyTime = time.format(modifiedTime);
            }
        }catch(Exception e){
            serviceNowLogger.log(Level.SEVERE,"Exception while getting the servicenow user modified time");
        }
        return mofifyTime;
    }

    /**
     * Maps ServiceNow computer records to local managed computers that have no mapping yet. Each
     * record is matched first by name against ManagedComputer.FULL_NAME, then narrowed to the
     * candidate whose Resource.DOMAIN_NETBIOS_NAME equals os_domain. All new rows are added in one
     * DataAccess.add call.
     */
    private void saveComputerResponse(JSONArray sysObjResponse)throws Exception{
        String sourceMethod = "saveComputerSysID";
        JSONArray unmatchedRes = new JSONArray();
        if(sysObjResponse != null){
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
            Join j = new Join("InvComputer","Resource",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
            selectQuery.addJoin(j);
            // The inner join with ManagedComputer limits candidates to managed computers that have
            // an inventory row.
            j = new Join("Resource","ManagedComputer",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
            selectQuery.addJoin(j);
            j = new Join("InvComputer","ServiceNowInvComputer",new String[]{"COMPUTER_ID"},new String[]{"COMPUTER_ID"},Join.LEFT_JOIN);
            selectQuery.addJoin(j);
            // Null equality on the left-joined column keeps only computers that have no
            // ServiceNowInvComputer row. Computers mapped by an earlier page or run therefore drop
            // out of later queries.
            Criteria notInServiceNowComputers = new Criteria(Column.getColumn("ServiceNowInvComputer", "COMPUTER_ID"),null,QueryConstants.EQUAL);
            selectQuery.setCriteria(notInServiceNowComputers);
            selectQuery.addSelectColumn(Column.getColumn("InvComputer", "COMPUTER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvComputer", "CAPTION"));
            selectQuery.addSelectColumn(Column.getColumn("InvComputer", "SERVICETAG"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer","FULL_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer","RESOURCE_ID"));
            DataObject dataObject = DataAccess.get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                DataObject serviceNowComputerObj = new WritableDataObject();
                int computersLen = sysObjResponse.length();
                JSONObject computersObject = null;
                String computerName = "";
                String sysID = "";
                String domainName = "";
                HashMap hashMap = new HashMap();
                for(int i=0;i<computersLen;i++){
                    computersObject = sysObjResponse.getJSONObject(i);
                    computerName = computersObject.optString("name");
                    sysID = computersObject.optString("sys_id");
                    domainName = computersObject.optString("os_domain");
                    // Several local computers may share a name, so every matching RESOURCE_ID is
                    // collected before the domain check.
                    Criteria criteria = new Criteria(Column.getColumn("ManagedComputer","FULL_NAME"),computerName,QueryConstants.EQUAL,false);
                    Iterator<Row> computerRows = dataObject.getRows("ManagedComputer",criteria);
                    ArrayList computerIDs = new ArrayList();
                    while(computerRows.hasNext()){
                        computerIDs.add(computerRows.next().get("RESOURCE_ID"));
                    }
                    if(computerIDs.size() >0){
                        criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL,false);
                        // Of the same-name candidates, the one whose domain matches is taken;
                        // getRow returns a single row even if more than one matches.
                        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), computerIDs.toArray(), QueryConstants.IN));
                        Row resourceRow = dataObject.getRow("Resource",criteria);
                        // dataObject is not updated as rows are added, so hashMap stops two
                        // records in the same page from mapping to one local computer. The first
                        // record in page order wins, and later ones are treated as unmatched.
                        if(resourceRow != null && (!hashMap.containsKey(resourceRow.get("RESOURCE_ID")))) {
                            Row newSNCompRow = new Row("ServiceNowInvComputer");
                            newSNCompRow.set("COMPUTER_ID", resourceRow.get("RESOURCE_ID"));
                            newSNCompRow.set("SYS_ID", sysID);
                            serviceNowComputerObj.addRow(newSNCompRow);
                            hashMap.put(resourceRow.get("RESOURCE_ID"),resourceRow.get("RESOURCE_ID"));
                        }else{
                            unmatchedRes.put(computersObject);
                        }
                    }else{
                        unmatchedRes.put(computersObject);
                    }
                }
                if (!serviceNowComputerObj.isEmpty()) {
                    DataAccess.add(serviceNowComputerObj);
                }
            }else{
                // Reached when every local computer is already mapped. The message is logged again
                // for each page, and syncData keeps paging.
                SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "No computers found in DesktopCentral, so stopping ServiceNow sync");
                return;
            }
        }
    }
    /**
     * Maps ServiceNow software packages to local software that is unmapped and whose SW_FAMILY is
     * not 3. It looks up each package_name in the "name version" keys built by
     * constructSoftwareMapFromDO.
     */
    private void saveSoftwareResponse(JSONArray sysObjResponse)throws Exception{
        String sourceMethod = "saveSoftwareSysID";
        if(sysObjResponse != null){
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
            Join j = new Join("InvSW","ServiceNowInvSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},Join.LEFT_JOIN);
            selectQuery.addJoin(j);
            Criteria notInServiceNowSoftwares = new Criteria(Column.getColumn("ServiceNowInvSW", "SOFTWARE_ID"),null,QueryConstants.EQUAL);
            selectQuery.setCriteria(notInServiceNowSoftwares.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"),3,QueryConstants.NOT_EQUAL)));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));
            DataObject dataObject = DataAccess.get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                HashMap hashMap = new HashMap();
                HashMap softwareMap = constructSoftwareMapFromDO(dataObject);
                DataObject serviceNowSoftwareObj = new WritableDataObject();
                int softwaresLen = sysObjResponse.length();
                JSONObject softwareObject = null;
                String sysID = "";
                String packageName = "";
                for(int i=0;i<softwaresLen;i++){
                    softwareObject = sysObjResponse.getJSONObject(i);
                    sysID = softwareObject.optString("sys_id");
                    packageName = softwareObject.optString("package_name");
                    // An exact, case-sensitive HashMap lookup. Packages whose package_name is not
                    // a key are skipped without a log entry.
                    if(softwareMap.containsKey(packageName)) {
                        // Guards against two packages in one page mapping to the same local
                        // SOFTWARE_ID; the first one wins.
                        if(!hashMap.containsKey(softwareMap.get(packageName))){
                            Row newSNSoftwareRow = new Row("ServiceNowInvSW");
                            newSNSoftwareRow.set("SOFTWARE_ID", softwareMap.get(packageName));
                            newSNSoftwareRow.set("SYS_ID", sysID);
                            serviceNowSoftwareObj.addRow(newSNSoftwareRow);
                            hashMap.put(softwareMap.get(packageName),softwareMap.get(packageName));
                        }
                    }
                }
                if (!serviceNowSoftwareObj.isEmpty()) {
                    DataAccess.add(serviceNowSoftwareObj);
                }
            }else{
                SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "No softwares found in DesktopCentral, so stopping ServiceNow sync");
                return;
            }
        }
    }

    /**
     * Builds the lookup from name strings to SOFTWARE_ID. For example, name "Tool 2.1" with
     * version "2.1" is stripped to "Tool" and keyed as "Tool " plus the normalized version. When
     * rows produce the same key, the later row overwrites the earlier one.
     */
    private HashMap constructSoftwareMapFromDO(DataObject dataObject)throws Exception{
        HashMap hashMap = new HashMap();
        Iterator<Row> iterator = dataObject.getRows("InvSW");
        Row softwareRow = null;
        String softwareName = "";
        String softwareVersion = "";
        Long softwareID = 0l;
        while(iterator.hasNext()){
            softwareRow = iterator.next();
            softwareName = softwareRow.get("SOFTWARE_NAME").toString();
            softwareVersion = softwareRow.get("SOFTWARE_VERSION").toString();
            softwareID = (Long)softwareRow.get("SOFTWARE_ID");
            try{
                // Strip a trailing version from the software name
                if(softwareName.endsWith(softwareVersion)){
                    // lastIndexOf removes only the final occurrence. For example, "App 1 1" with
                    // version "1" becomes "App 1", and trim drops the space that separated it. An
                    // empty version leaves the name unchanged.
                    softwareName = softwareName.substring(0,softwareName.lastIndexOf(softwareVersion)).trim();
                }
            }catch(Exception e){
                SyMLogger.error(serviceNowLogger, sourceClass, "constructSoftwareMapFromDO", "Exception thrown while constructing software map from do ", e);
            }
            // Normalization happens after the stripping step, so the stripping compares against
            // the raw version text.
            softwareVersion = ServiceNowInvDataHandler.getInstance().updateVersion(softwareVersion);
            // A "-" or "--" version also registers the bare name, so a package_name with no
            // version suffix still matches.
            if("-".equalsIgnoreCase(softwareVersion) || "--".equalsIgnoreCase(softwareVersion)){
                hashMap.put(softwareName, softwareID);
            }
            // For "--", "Tool -" is registered as well, in addition to "Tool" and "Tool --".
            if("--".equalsIgnoreCase(softwareVersion)){
                hashMap.put(softwareName.concat(" -"), softwareID);
            }
            hashMap.put(softwareName.concat(" ").concat(softwareVersion), softwareID);
        }
        return hashMap;
    }

    /**
     * Maps ServiceNow companies to unmapped local manufacturers by name against MANUFACTURER_NAME.
     * Companies with no matching row are skipped without a log entry.
     */
    private void saveManufacturerResponse(JSONArray sysObjResponse)throws Exception{
        String sourceMethod = "saveManufacturerSysID";
        if(sysObjResponse != null) {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvManufacturer"));
            Join j = new Join("InvManufacturer", "ServiceNowInvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.LEFT_JOIN);
            selectQuery.addJoin(j);
            Criteria notInServiceNowManus = new Criteria(Column.getColumn("ServiceNowInvManufacturer", "MANUFACTURER_ID"), null, QueryConstants.EQUAL);
            selectQuery.setCriteria(notInServiceNowManus);
            selectQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"));
            DataObject dataObject = DataAccess.get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                HashMap hashMap = new HashMap();
                DataObject serviceNowManuObj = new WritableDataObject();
                int manufacturersLen = sysObjResponse.length();
                String manufacturerName = "";
                String sysID = "";
                JSONObject manufacturerObject = null;
                for(int i=0;i<manufacturersLen;i++){
                    manufacturerObject = sysObjResponse.getJSONObject(i);
                    manufacturerName = manufacturerObject.optString("name");
                    sysID = manufacturerObject.optString("sys_id");
                    Criteria criteria = new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"), manufacturerName, QueryConstants.EQUAL, false);
                    Row manRow = dataObject.getRow("InvManufacturer", criteria);
                    // hashMap lets only the first company in a page claim a given MANUFACTURER_ID.
                    if (manRow != null && (!hashMap.containsKey(manRow.get("MANUFACTURER_ID")))) {
                        Row newSNManRow = new Row("ServiceNowInvManufacturer");
                        newSNManRow.set("MANUFACTURER_ID", manRow.get("MANUFACTURER_ID"));
                        newSNManRow.set("SYS_ID", sysID);
                        serviceNowManuObj.addRow(newSNManRow);
                        hashMap.put(manRow.get("MANUFACTURER_ID"), manRow.get("MANUFACTURER_ID"));
                    }
                }
                if (!serviceNowManuObj.isEmpty()) {
                    DataAccess.add(serviceNowManuObj);
                }
            }else{
                SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "No manufacturers found in DesktopCentral, so stopping ServiceNow sync");
                return;
            }
        }
    }

    /**
     * Maps ServiceNow network adapters to local adapter components of computers that are already
     * mapped. The key is the computer sys_id plus the MAC address, lowercased, with the HW_NAME
     * compared against short_description. Exceptions inside the try block are logged and
     * swallowed, so the full sync continues. The connection is closed in finally.
     */
    private void saveNWAdapterResponse(JSONArray sysObjResponse)throws Exception{
        String sourceMethod = "saveNWAdapterResponse";
        if(sysObjResponse != null) {
            SelectQuery selectQuery = null;
            HashMap nwAdapterMap = new HashMap();
            // Fills nwAdapterMap as a side effect and must run before the query, because its
            // distinct list of cmdb_ci values feeds the IN criteria. A record without mac_address
            // or cmdb_ci makes getString throw before the try block, so that exception reaches the
            // caller.
            ArrayList computerIds = getComputerIDs(sysObjResponse, nwAdapterMap);
            selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
            Join j = new Join("InvComputer", "ServiceNowInvComputer", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(j);
            j = new Join("InvComputer", "InvHWComponent", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(j);
            j = new Join("InvHWComponent", "InvHW", new String[]{"HW_ID"}, new String[]{"HW_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(j);
            j = new Join("InvHWComponent", "InvNetworkAdapter", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(j);
            j = new Join("InvHWComponent", "ServiceNowInvHWComponent", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.LEFT_JOIN);
            selectQuery.addJoin(j);
            Criteria notInServiceNowNWAdapter = new Criteria(Column.getColumn("ServiceNowInvComputer", "SYS_ID"), computerIds.toArray(), QueryConstants.IN);
            // The left join with a null COMPONENT_ID keeps only adapters that have no mapping yet.
            selectQuery.setCriteria(notInServiceNowNWAdapter.and(new Criteria(Column.getColumn("ServiceNowInvHWComponent", "COMPONENT_ID"), null, QueryConstants.EQUAL)));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvComputer", "COMPUTER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvComputer", "SYS_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvHWComponent", "COMPONENT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvHW", "HW_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("InvHWComponent", "DEVICE_ID"));
            Connection connection = null;
            try {
                DataObject serviceNowNWAdapterObj = new WritableDataObject();
                connection = RelationalAPI.getInstance().getConnection();
                // A raw DataSet is used instead of a DataObject. The getValue indexes 1 to 5
                // follow the addSelectColumn order above, so reordering those columns changes what
                // each cast receives.
                DataSet dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
                long computerID = 0l;
                String computerSysID = "";
                long componentID = 0l;
                String hwName = "";
                String deviceID = "";
                String key = "";
                HashMap hashMap = new HashMap();
                JSONObject nwAdapterObject = null;
                while (dataSet.next()) {
                    computerID = (long) dataSet.getValue(1);
                    computerSysID = (String) dataSet.getValue(2);
                    componentID = (long) dataSet.getValue(3);
                    hwName = (String) dataSet.getValue(4);
                    deviceID = (String) dataSet.getValue(5);
                    // Built in the same form as the keys in getComputerIDs, so DEVICE_ID is
                    // compared with the ServiceNow mac_address. For example, sys_id "AB12" and
                    // device "00:1A" give "ab12_00:1a".
                    key = computerSysID+"_"+deviceID;
                    key  = key.toLowerCase();
                    // hashMap keeps a component that appears in several result rows from producing
                    // more than one mapping row.
                    if (nwAdapterMap.containsKey(key) && (!hashMap.containsKey(componentID))) {
                        nwAdapterObject = (JSONObject) nwAdapterMap.get(key);
                        // getString throws if short_description is missing. The catch below then
                        // drops the whole page's pending rows, because the add runs only after the
                        // loop.
                        if (hwName.equalsIgnoreCase(nwAdapterObject.getString("short_description"))) {
                            Row newSNNWAdapterRow = new Row("ServiceNowInvHWComponent");
                            newSNNWAdapterRow.set("COMPONENT_ID", componentID);
                            newSNNWAdapterRow.set("COMPONENT_TYPE", 22);
                            newSNNWAdapterRow.set("COMPUTER_ID", computerID);
                            newSNNWAdapterRow.set("SYS_ID", nwAdapterObject.optString("sys_id"));
                            serviceNowNWAdapterObj.addRow(newSNNWAdapterRow);
                            hashMap.put(componentID, componentID);
                        }
                    }
                }
                if (!serviceNowNWAdapterObj.isEmpty()) {
                    DataAccess.add(serviceNowNWAdapterObj);
                }
            } catch (Exception e) {
                SyMLogger.error(serviceNowLogger, sourceClass, sourceMethod, "Exception while updating network adapters data", e);
            } finally {
                if (connection != null) {
                    connection.close();
                }
            }
        }
    }

    /**
     * Maps ServiceNow software installation records to local installed-software components that
     * have no mapping yet. The key is the computer sys_id plus the software sys_id, lowercased.
     * Like the adapter save, it logs and swallows exceptions and closes its connection in finally.
     */
    private void saveSoftwareInstallationResponse(JSONArray sysObjResponse)throws Exception{
        String sourceMethod = "saveSoftwareInstallationResponse";
        if(sysObjResponse != null) {
            SelectQuery selectQuery = null;
            HashMap softwareInsMap = new HashMap();
            // Builds the key-to-record map and the distinct installed_on list before the query
            // that uses the list.
            ArrayList computerIds = getSoftwareInsComputerIDs(sysObjResponse, softwareInsMap);
            selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
            Join j = new Join("InvComputer", "ServiceNowInvComputer", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(j);
            j = new Join("InvComputer", "InvSWInstalled", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(j);
            j = new Join("InvSWInstalled", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(j);
            // The inner join to ServiceNowInvSW means only installations of already-mapped
            // software are considered, which is why software is synced before installations.
            j = new Join("InvSW", "ServiceNowInvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(j);
            // The left join with a null COMPONENT_ID keeps only installations that are not yet
            // mapped.
            j = new Join("InvSWInstalled", "ServiceNowInvSWInstalled", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.LEFT_JOIN);
            selectQuery.addJoin(j);
            Criteria notInServiceNowNWAdapter = new Criteria(Column.getColumn("ServiceNowInvComputer", "SYS_ID"), computerIds.toArray(), QueryConstants.IN);
            selectQuery.setCriteria(notInServiceNowNWAdapter.and(new Criteria(Column.getColumn("ServiceNowInvSWInstalled", "COMPONENT_ID"), null, QueryConstants.EQUAL)));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvComputer", "COMPUTER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvComputer", "SYS_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvSWInstalled", "COMPONENT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvSW", "SYS_ID"));
            Connection connection = null;
            try {
                DataObject serviceNowSWInsObj = new WritableDataObject();
                connection = RelationalAPI.getInstance().getConnection();
                DataSet dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
                long computerID = 0l;
                String computerSysID = "";
                long componentID = 0l;
                String softwareSysID = "";
                String key = "";
                HashMap hashMap = new HashMap();
                JSONObject softwareObject = null;
                while (dataSet.next()) {
                    computerID = (long) dataSet.getValue(1);
                    computerSysID = (String) dataSet.getValue(2);
                    componentID = (long) dataSet.getValue(3);
                    softwareSysID = (String) dataSet.getValue(4);
                    // The local ServiceNowInvSW.SYS_ID stands in for the ServiceNow "software"
                    // reference, matching the key form used in getSoftwareInsComputerIDs.
                    key = computerSysID+"_"+softwareSysID;
                    key  = key.toLowerCase();
                    if (softwareInsMap.containsKey(key) && (!hashMap.containsKey(componentID))) {
                        softwareObject = (JSONObject) softwareInsMap.get(key);
                        Row softwareInsRow = new Row("ServiceNowInvSWInstalled");
                        softwareInsRow.set("COMPONENT_ID", componentID);
                        softwareInsRow.set("COMPUTER_ID", computerID);
                        softwareInsRow.set("SYS_ID", softwareObject.get("sys_id"));
                        serviceNowSWInsObj.addRow(softwareInsRow);
                        hashMap.put(componentID, componentID);
                    }
                }
                if (!serviceNowSWInsObj.isEmpty()) {
                    DataAccess.add(serviceNowSWInsObj);
                }
            } catch (Exception e) {
                SyMLogger.error(serviceNowLogger, sourceClass, sourceMethod, "Exception while updating software installation data", e);
            } finally {
                if (connection != null) {
                    connection.close();
                }
            }
        }
    }

    /**
     * Returns the distinct cmdb_ci values in first-seen order and fills hashMap with
     * "cmdb_ci_mac_address" keys, lowercased. When two records share a key, the later record
     * overwrites the earlier one.
     */
    private ArrayList getComputerIDs(JSONArray sysObjResponse,HashMap hashMap)throws Exception{
        ArrayList computerIDs = new ArrayList();
        JSONObject jsonObject = null;
        int nwAdaptersLen = sysObjResponse.length();
        String macaddress = "";
        String computerid = "";
        String key = "";
        for(int i=0;i<nwAdaptersLen;i++){
            jsonObject = sysObjResponse.getJSONObject(i);
            macaddress = jsonObject.getString("mac_address");
            computerid = jsonObject.getString("cmdb_ci");
            if(!computerIDs.contains(computerid)){
                computerIDs.add(computerid);
            }
            key = computerid+"_"+macaddress;
            key  = key.toLowerCase();
            hashMap.put(key, jsonObject);
        }
        return computerIDs;
    }

    /**
     * Same pattern as getComputerIDs, keyed on installed_on and software. It returns the distinct
     * installed_on values, and the later record wins on a duplicate key.
     */
    private ArrayList getSoftwareInsComputerIDs(JSONArray sysObjResponse,HashMap hashMap)throws Exception{
        ArrayList computerIDs = new ArrayList();
        JSONObject jsonObject = null;
        int nwAdaptersLen = sysObjResponse.length();
        String software = "";
        String computerid = "";
        String key = "";
        for(int i=0;i<nwAdaptersLen;i++){
            jsonObject = sysObjResponse.getJSONObject(i);
            software = jsonObject.getString("software");
            computerid = jsonObject.getString("installed_on");
            if(!computerIDs.contains(computerid)){
                computerIDs.add(computerid);
            }
            key = computerid+"_"+software;
            key  = key.toLowerCase();
            hashMap.put(key, jsonObject);
        }
        return computerIDs;
    }

    /**
     * Collects the "software" reference of every installation record in order, keeping duplicates.
     * A null array gives an empty list.
     */
    private ArrayList getSoftwareSysIDs(JSONArray sysObjResponse)throws Exception{
        ArrayList computerIDs = new ArrayList();
        if (sysObjResponse != null) {
            JSONObject jsonObject = null;
            int objLen = sysObjResponse.length();
            String software = "";
            for (int i = 0; i < objLen; i++) {
                jsonObject = sysObjResponse.getJSONObject(i);
                software = jsonObject.getString("software");
                computerIDs.add(software);
            }
        }
        return computerIDs;
    }

    /**
     * Stores the given record's sys_created_on under the watermark key. A null or empty object
     * changes nothing. A missing field makes getString throw, which is logged here, so the sync
     * continues without advancing the watermark.
     */
    private void updateLastCreatedTime(JSONObject sysObjResponse, String key)
    {
        try
        {
            if (sysObjResponse != null && sysObjResponse.length() > 0)
            {
                SyMLogger.info(serviceNowLogger, sourceClass, "updateLastCreatedTime", "Latest created time for key : " + key + " is : " + sysObjResponse.get(SYS_CREATED_ON));
                ServiceNowUtil.getInstance().updateServiceNowParameter(key, sysObjResponse.getString(SYS_CREATED_ON));
            }
        }
        catch (Exception ex)
        {
            SyMLogger.error(serviceNowLogger, sourceClass, "updateLastCreatedTime", "Exception while updating latest created time from servicenow.", ex);
        }
    }

    /**
     * Used to sync data from servicenow to dc for only single computer.
     *
     * @param resourceID
     * @return String
     */
    public String syncComputerDataFromServiceNow(Long resourceID){
        // Syncs one computer in this order: fetch and map the computer, read its mapping, fetch
        // its installations, fetch the referenced software in batches, save the installations,
        // then fetch and save its adapters. It returns the computer's sys_id, or null when no
        // mapping exists; all exceptions are logged rather than thrown.
        String sourceMethod = "syncComputerDataFromServiceNow";
        SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow data started for the comptuerid \t"+resourceID);
        String sysID = null;
        try {
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow computer data started");
            SOAPMessage soapMessage = constructComputerDataSync(resourceID);
            JSONObject responseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_ci_computer.do?SOAP", soapMessage,false));
            // A computer that was already mapped is excluded by the save's unmapped-only query,
            // but the lookup below still finds its existing row.
            saveComputerResponse(responseObject.optJSONArray("getRecordsResponse"));
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow comptuer data ended");
            DataObject dataObject = DataAccess.get("ServiceNowInvComputer", new Criteria(Column.getColumn("ServiceNowInvComputer", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
            Row row = null;
            if (dataObject != null && !dataObject.isEmpty()) {
                row = dataObject.getRow("ServiceNowInvComputer");
                sysID  = row.get("SYS_ID").toString();
            }
            if (sysID != null) {
                SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow software installation data started");
                soapMessage = constructSoftwareInstallationDataSync(sysID);
                responseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_software_instance.do?SOAP", soapMessage,false));
                List softwareIDs = getSoftwareSysIDs(responseObject.optJSONArray("getRecordsResponse"));
                SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow software data started");
                // Requests software in batches of at most 50 IDs. For example, 120 IDs send 50,
                // then 50, then the remaining 20. Exactly 50 take the else branch, where the loop
                // does not run and one request sends all 50. An empty list sends a single
                // "sys_idIN" request.
                if (softwareIDs.size() < 50) {
                    soapMessage = constructSoftwareDataSync(softwareIDs);
                    JSONObject softwareResponseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_ci_spkg.do?SOAP", soapMessage,false));
                    saveSoftwareResponse(softwareResponseObject.optJSONArray("getRecordsResponse"));
                } else {
                    // Request the softwares in chunks of 50 ids
                    while (softwareIDs.size() > 50) {
                        List softwareList = softwareIDs.subList(0, 50);
                        // subList returns views over the original list, so the original stays in
                        // place while batches are taken from it.
                        softwareIDs = softwareIDs.subList(50, softwareIDs.size());
                        soapMessage = constructSoftwareDataSync(softwareList);
                        JSONObject softwareResponseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_ci_spkg.do?SOAP", soapMessage,false));
                        saveSoftwareResponse(softwareResponseObject.optJSONArray("getRecordsResponse"));
                    }
                    soapMessage = constructSoftwareDataSync(softwareIDs);
                    JSONObject softwareResponseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_ci_spkg.do?SOAP", soapMessage,false));
                    saveSoftwareResponse(softwareResponseObject.optJSONArray("getRecordsResponse"));
                }
                // Saved only after the software mappings exist, because this save inner-joins
                // ServiceNowInvSW. It reuses the installation response fetched before the software
                // requests.
                saveSoftwareInstallationResponse(responseObject.optJSONArray("getRecordsResponse"));
                SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow software installation data ended");
                SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow software data ended");

                SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow Network Adapter data started");
                soapMessage = constructNWAdapterDataSync(sysID);
                responseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow("/cmdb_ci_network_adapter.do?SOAP", soapMessage,false));
                saveNWAdapterResponse(responseObject.optJSONArray("getRecordsResponse"));
                SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow Network Adapter data ended");
            } else {
                SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Computer not present in ServiceNow database so returning null..");
            }
        }catch (Exception e){
            // sysID may already be set when a later step fails, so a non-null return does not show
            // that software, installation and adapter mapping succeeded.
            SyMLogger.error(serviceNowLogger, sourceClass, sourceMethod, "Exception occurred while syncing computer data for the computer \t "+resourceID, e);
        }
        SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow data ended for the comptuerid \t"+resourceID);
        return sysID;
    }
}
