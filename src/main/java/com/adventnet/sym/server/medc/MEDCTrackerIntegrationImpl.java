/*
 * Builds the ServiceNow integration snapshot returned through MEDCTracker. getTrackerProperties
 * resets the shared Properties field. It then has addUserMappingProperty store a JSON of
 * user-mapping counts under SNUSERMAPPING_DETAILS. After that it gathers sync flags and last-sync
 * times from ServiceNowUtil, plus a count of synced computers, into a second JSON stored under
 * SN_PROPERTIES. Each step logs its exceptions instead of throwing them, so a failing step leaves
 * only its own key absent and the other still reaches the caller.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.sql.Connection;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MEDCTrackerIntegrationImpl implements MEDCTracker {

    /**
     * Passed as the source-class tag in every log call of this class.
     */
    String sourceClass = "MEDCTrackerIntegrationImpl";
    /**
     * Shared by getTrackerProperties and addUserMappingProperty, which writes into it directly
     * rather than returning a value.
     */
    private Properties serviceNowTrackerProperties = new Properties();

    private Logger logger = Logger.getLogger("METrackLog");

    /**
     * Parameter names read through ServiceNowUtil.getServiceNowParameter; each value is copied
     * into the JSON under a different camel-case key, e.g. IS_DATA_SYNC_COMPLETED becomes
     * isDataInSync.
     */
    static final String IS_DATA_IN_SYNC = "IS_DATA_SYNC_COMPLETED";
    static final String USER_VALIDATION = "USER_VALIDATION";
    static final String MULTIPLE_PLUGIN = "MULTIPLE_PLUGIN";
    static final String PRIVILEGE_VALIDATION = "PRIVILEGE_VALIDATION";
    static final String IS_SERVICE_NOW_ENABLED = "IS_SERVICE_NOW_ENABLED";
    static final String IS_DATA_SYNC_FAILED = "IS_DATA_SYNC_FAILED";
    static final String IS_DATA_POSTING_FAILED = "IS_DATA_POSTING_FAILED";
    static final String COMPUTER_CREATED_TIME = "COMPUTER_CREATED_TIME";
    static final String SOFTWARE_CREATED_TIME = "SOFTWARE_CREATED_TIME";
    /**
     * Keys inside the user-mapping JSON: the success and failure keys hold counts of rows with
     * IS_DATA_POSTED true and false, and the configured key holds Y or N.
     */
    public static final String USERMAPPING_SUCCESS = "SNUserMappingSucc";
    public static final String USERMAPPING_FAILURE = "SNUserMappingFail";
    static final String SOFTWARE_INSTALLATION_CREATED_TIME = "SOFTWARE_INSTALLATION_CREATED_TIME";
    static final String MANUFACTURER_CREATED_TIME = "MANUFACTURER_CREATED_TIME";
    static final String NETWORK_ADAPTER_CREATED_TIME = "NETWORK_ADAPTER_CREATED_TIME";
    public static final String USERMAPPING_DETAILS = "SNUSERMAPPING_DETAILS";
    public static final String USERMAPPING_CONFIGURED = "SNUserMappingConf";

    @Override
 	public Properties getTrackerProperties() {
    	SyMLogger.info(logger, sourceClass, "getProperties", "ServiceNow implementation starts...");
    	// Swapping in a new object instead of clearing it means a Properties returned by an
    	// earlier call is not altered by this one.
    	if (!serviceNowTrackerProperties.isEmpty()) {
    		serviceNowTrackerProperties = new Properties();
    	}

      // add user mapping Details
         addUserMappingProperty();

    	JSONObject jsonObject = new JSONObject();
    	try {
    		jsonObject.put("isDataInSync", ServiceNowUtil.getInstance().getServiceNowParameter(IS_DATA_IN_SYNC));
			jsonObject.put("userValidation", ServiceNowUtil.getInstance().getServiceNowParameter(USER_VALIDATION));
			jsonObject.put("multiplePlugin", ServiceNowUtil.getInstance().getServiceNowParameter(MULTIPLE_PLUGIN));
			jsonObject.put("privilegeValidation", ServiceNowUtil.getInstance().getServiceNowParameter(PRIVILEGE_VALIDATION));
			jsonObject.put("isServiceNowEnabled", ServiceNowUtil.getInstance().getServiceNowParameter(IS_SERVICE_NOW_ENABLED));
			jsonObject.put("isDataSyncFailed", ServiceNowUtil.getInstance().getServiceNowParameter(IS_DATA_SYNC_FAILED));
			jsonObject.put("isDataPostingFailed",  ServiceNowUtil.getInstance().getServiceNowParameter(IS_DATA_POSTING_FAILED));
			jsonObject.put("computerLastSyncTime", ServiceNowUtil.getInstance().getServiceNowParameter(COMPUTER_CREATED_TIME));
			jsonObject.put("softwareLastSyncTime", ServiceNowUtil.getInstance().getServiceNowParameter(SOFTWARE_CREATED_TIME));
			jsonObject.put("installationLastSyncTime", ServiceNowUtil.getInstance().getServiceNowParameter(SOFTWARE_INSTALLATION_CREATED_TIME));
			jsonObject.put("manufacturerLastSyncTime", ServiceNowUtil.getInstance().getServiceNowParameter(MANUFACTURER_CREATED_TIME));
			jsonObject.put("networkAdapterLastSyncTime", ServiceNowUtil.getInstance().getServiceNowParameter(NETWORK_ADAPTER_CREATED_TIME));
			// getNoOfComputersSynced can throw; the generic catch then skips the setProperty
			// below, so SN_PROPERTIES is absent while the user-mapping entry stays.
			jsonObject.put("noOfComputersSynced", getNoOfComputersSynced());
			// The whole JSON is kept as one string property, so readers must parse it back.
			serviceNowTrackerProperties.setProperty("SN_PROPERTIES", jsonObject.toString());
		} catch (JSONException e) {
			SyMLogger.error(logger, sourceClass, "getProperties", "JSONException occurred while constructing servicenow parameters ", e);
        }catch (Exception e) {
        	SyMLogger.error(logger, sourceClass, "getProperties", "Exception occurred while constructing servicenow parameters ", e);
		}
    	SyMLogger.info(logger, sourceClass, "getProperties", "Details Summary : "+serviceNowTrackerProperties);
    	SyMLogger.info(logger, sourceClass, "getProperties", "ServiceNow implementation ends...");
        return serviceNowTrackerProperties;
    }


/**
 * Counts posted and unposted user mappings, records whether mapping is configured, and stores
 * these three values as a JSON string in the shared properties; any failure is logged and the
 * entry is not set.
 */
public void addUserMappingProperty() {
        String sourceMethod = "addUserMappingProperty";
         try {
             Properties tempProperty = new Properties();
             // The true value yields the success count and its negation, false, yields the failure
             // count.
             Boolean isdataPosted = true;
             String userMapping_configured = "N";
             String servicenow_usermapping = SolutionUtil.getInstance().getIntegrationParamsValue("SERVICENOW_USERMAPPING");
             // Only the text "true", in any letter case, marks mapping as configured; null or any
             // other value leaves N.
             if (servicenow_usermapping != null && servicenow_usermapping.equalsIgnoreCase("true")){
                 userMapping_configured="Y";
                 }
             tempProperty = addUserMappingDetails(tempProperty, USERMAPPING_SUCCESS, isdataPosted);
             tempProperty = addUserMappingDetails(tempProperty, USERMAPPING_FAILURE, !isdataPosted);
             tempProperty.setProperty(USERMAPPING_CONFIGURED,userMapping_configured);
             JSONObject addAssetJSONobj = new JSONObject();
             // Turns the three collected properties into one JSON object, replacing the empty one
             // created above.
             addAssetJSONobj = METrackerUtil.createJSONObject(tempProperty);
             serviceNowTrackerProperties.setProperty(USERMAPPING_DETAILS,addAssetJSONobj.toString());
         } catch (Exception e) {
             SyMLogger.error(logger, sourceClass, sourceMethod, "Error: ", e);
         }
         
     }
     /**
      * Counts DCSNOWUserMapping rows whose IS_DATA_POSTED equals isdataPost and sets that count,
      * as a string, under PropertyName in the given object, returning the same object so calls can
      * chain. The count starts as "-" and stays so if the query returns a null value.
      */
     public  Properties addUserMappingDetails(Properties tempProperty , String PropertyName, Boolean isdataPost) {
         String sourceMethod = "addUserMappingDetails";
         RelationalAPI relAPI = null;
         java.sql.Connection conn = null;
         DataSet ds = null;
         String count = "-";
         try {
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("DCSNOWUserMapping"));
            // COUNT over RESOURCE_ID with no grouping gives one row holding the number of non-null
            // RESOURCE_ID values.
            Column resourceCountCol = new Column("DCSNOWUserMapping", "RESOURCE_ID").count();
            selectQuery.addSelectColumn(resourceCountCol);
            Criteria isdata_post = new Criteria(new Column("DCSNOWUserMapping", "IS_DATA_POSTED"),isdataPost,QueryConstants.EQUAL);
            selectQuery.setCriteria(isdata_post);
            relAPI = RelationalAPI.getInstance();
            conn = relAPI.getConnection();
            ds = relAPI.executeQuery(selectQuery,conn);
            // Keeps the last non-null value read; with a single aggregate row that is the count,
            // e.g. 12 matching rows gives "12".
            while(ds.next()){
                Object obj = ds.getValue(1);
                if(obj != null ){
                    count = obj.toString();
                }
            }
            // If the query throws, this line is skipped and the object comes back from the final
            // return without the property.
            tempProperty.setProperty(PropertyName,count);
            return tempProperty;
 	}catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error: ", e);
            }finally {
            // Closes the dataset before its connection, and the connection only while still open;
            // a close failure is logged, not thrown.
            try {
                    if (ds != null) {
                        ds.close();
                    }
                    if (conn != null && !conn.isClosed()) {
                        conn.close();
                    }
                } catch (Exception e) {
                    SyMLogger.error(logger, sourceClass, "sourceMethod", "Exception when closing streams : ", e);
                }
            }
         return tempProperty;
    }

    /**
     * Loads COMPUTER_ID of every ServiceNowInvComputer row and returns the row count, e.g. 25 rows
     * gives 25; errors propagate to getTrackerProperties.
     */
    private Integer getNoOfComputersSynced() throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ServiceNowInvComputer"));
        query.addSelectColumn(Column.getColumn("ServiceNowInvComputer", "COMPUTER_ID"));
        DataObject dataObject = DataAccess.get(query);
        return dataObject.size("ServiceNowInvComputer");
    }

}
