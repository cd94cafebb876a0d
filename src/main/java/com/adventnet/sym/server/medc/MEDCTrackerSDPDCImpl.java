/*
 * Builds a usage and configuration snapshot of the SDP-DC integration as one Properties map, where
 * each top-level key holds a JSON string for one section. getTrackerProperties resets the shared
 * sdpdcTrackerProperties field and then calls thirteen add methods in a fixed order. Each add
 * method fills a local Properties from one of three sources: COUNT queries run through
 * RelationalAPI or the persistence layer, stored tracker params read with
 * METrackerUtil.getMETrackParams, or integration settings read from SolutionUtil. It then converts
 * that Properties with METrackerUtil.createJSONObject and stores the result under its own key.
 * Every section catches and logs its own exceptions, so a failure can drop that section or some of
 * its values while the other sections are still reported.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.general.GeneralConstants;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * One instance keeps the result of its latest getTrackerProperties run in sdpdcTrackerProperties;
 * the public helper methods can also be called on their own to fill a caller-supplied Properties.
 */
public class MEDCTrackerSDPDCImpl implements MEDCTracker, SdpRequestConstants, GeneralConstants {
	/**
	 * Holds the top-level section keys, such as SDP_Setting, DC_Setting and Asset_Detail, each
	 * mapped to a JSON string; getTrackerProperties replaces it when it already has entries.
	 */
	private Properties sdpdcTrackerProperties = new Properties();

	/**
	 * Every log call in this class goes through SyMLogger with this shared "METrackLog" logger.
	 */
	private Logger logger = Logger.getLogger("METrackLog");
	/**
	 * Passed as the class label on every log line, so log output carries "MEDCSDPDCImpl" rather
	 * than the Java class name.
	 */
	private String sourceClass = "MEDCSDPDCImpl";

	// SDP Information
	public static final String PRODUCT = "Pro";
	/**
	 * Written into SDP_Setting only when the enabled application is HelpDesk and the SDP_LICENSE
	 * integration param is non-null.
	 */
	public static final String SDP_LICENSE = "SdpLicense";
	public static final String SKIPAUTHENTICATION = "SkipAuthentication";
	/**
	 * Holds the CREATED_TIME value of the enabled settings row, or "0" when no enabled row exists.
	 */
	public static final String ENABLED_TIME = "Enabled_Time";
	public static final String SDP_BUILD_NO = "SDP_Build_No";
	/**
	 * Holds "HT" for HTTP, "HS" for HTTPS, or "-" for any other protocol or when no row exists.
	 */
	public static final String CONNECTION_TYPE = "Conn_Type";
	/**
	 * Records only whether an authentication key is present ("Y", "N" or "-"); the key itself is
	 * never stored.
	 */
	public static final String AUTH_KEY = "Auth_Key";

	/**
	 * The four *_CONFIGURED keys are written by addSDPFeaturePropery as "Y" or "N", taken from the
	 * matching SDP_*_INTEGRATION params.
	 */
	public static final String ASSET_CONFIGURED = "Asset_Conf";	// inventory status
	public static final String RDS_CONFIGURED = "RDS_Conf";	// rds status
	public static final String HTR_CONFIGURED = "HTR_Conf";	// htr status
	public static final String SWD_CONFIGURED = "SWD_Conf";	// swd status

	/**
	 * A key inside DC_Setting whose "Y"/"N" value comes from the SDP_PLUGIN_ENABLED integration
	 * param.
	 */
	public static final String DC_MDM_MENU = "DC_MDM_Menu";

	// Data Integration status
	public static final String ASSET_SUCCESS = "Asset_Succ";
	/**
	 * Asset_Succ and Asset_Fail hold the counts of DCSDPAssetPostStatus rows with IS_DATA_POSTED
	 * true and false, as produced by addAssetDetails.
	 */
	public static final String ASSET_FAILURE = "Asset_Fail";
	/**
	 * Holds the number of collection mappings that belong to the user whose FIRST_NAME is
	 * SDP-SYSTEM-USER, or "-" when that count is null.
	 */
	public static final String SWD_USAGE = "SWD_Usage";
	
	// UserMapping status
	public static final String USERMAPPING_SUCCESS = "UserMappingSucc";
	/**
	 * UserMappingSucc and UserMappingFail are the DCSDPUserMapping counts for IS_DATA_POSTED true
	 * and false.
	 */
	public static final String USERMAPPING_FAILURE = "UserMappingFail";

	// Integration status
	public static final String SDP_INV_INTEGRATION = "SDP_INV_INTEGRATION";
	/**
	 * These names are passed to SolutionUtil.getIntegrationParams and also serve as the flags that
	 * feed the *_CONFIGURED keys.
	 */
	public static final String SDP_SWD_INTEGRATION = "SDP_SWD_INTEGRATION";
	public static final String SDP_HTR_INTEGRATION = "SDP_HTR_INTEGRATION";
	public static final String SDP_RDS_INTEGRATION = "SDP_RDS_INTEGRATION";
	/**
	 * Read by addDCSettingProperty to derive DC_MDM_Menu.
	 */
	public static final String SDP_PLUGIN_ENABLED = "SDP_PLUGIN_ENABLED";

	// Tools
	public static final String TOOLS_DETAILS = "TOOLS_DETAILS";
	/**
	 * The top-level key for the per-request action menu counters gathered by
	 * addRequestActionMenuToolsProperty.
	 */
	public static final String REQUEST_TOOLS_DETAILS = "Request_Tools_Details";

	//User Mapping 
	public static final String USERMAPPING_DETAILS = "USERMAPPING_DETAILS";
	/**
	 * Used in both USERMAPPING_DETAILS and Sdpod_Datapost_Details, but the two sections derive the
	 * flag under different conditions.
	 */
	public static final String USERMAPPING_CONFIGURED = "UserMappingConf";
	/**
	 * prohibitSWDetails writes the literal "ProhibitSWConf", which is the same text as this
	 * constant, so both spellings address one key.
	 */
	public static final String PROHIBITSW_CONFIGURED = "ProhibitSWConf";
	
	//SDPOD Diff Data Post
	public static final String SDPOD_DIFFDATA_DETAILS = "Sdpod_Datapost_Details";
	
	/**
	 * prohibitSWDetails passes the literals "ProhibitSWTotalCount" and "ProhibitSWSuccessCount"
	 * directly, and they match these values.
	 */
	public static final String PROHIBITSW_TOTALCOUNT = "ProhibitSWTotalCount";
	public static final String PROHIBITSW_SUCCESSCOUNT = "ProhibitSWSuccessCount";
	
	/**
	 * Same text as the "ProhibitSWFailureCount" literal that prohibitSWDetails passes for the
	 * failure count.
	 */
	private static final String PROHIBITSW_FAILURECOUNT = "ProhibitSWFailureCount";
	

	/**
	 * Returns the field itself, not a copy. Because the field is replaced with a new object
	 * whenever it has entries, a map returned by an earlier non-empty run is left untouched by
	 * later runs.
	 */
	@Override
	public Properties getTrackerProperties() {
		String sourceMethod = "getTrackerProperties";

		SyMLogger.info(logger, sourceClass, sourceMethod, "######################################### SDP-DC ME Tracking Summary Start #################################");
		SyMLogger.info(logger, sourceClass, sourceMethod, "SDP-DC ME Tracking Implementation starts...");

		// Assigning a new Properties, rather than clearing the old one, keeps a result already
		// handed to a caller from being emptied.
		if (!sdpdcTrackerProperties.isEmpty()) {		// Reset previously collected data
			sdpdcTrackerProperties = new Properties();
		}
		// Each call writes a distinct top-level key and none of them reads another's output, so
		// this order only sets the sequence of database and settings reads.
		addSDPSetting();
		addDCSetting();
		addAssetProperty();
		addSWDProperty();
		addHTRProperty();
		addCHATProperty();
		addRDSProperty();
		addDiffProperty();
		addToolsProperty();
		addRequestActionMenuToolsProperty();
		addSDPODDiffProperty();
		addProhibitSWProperty();
		addUserMappingProperty();
		
		// Logs the whole map at info level, including every section's JSON string.
		SyMLogger.info(logger, sourceClass, sourceMethod, "SDP-DC ME Tracking Details Summary : " + sdpdcTrackerProperties);
		SyMLogger.info(logger, sourceClass, sourceMethod, "SDP-DC ME Tracking Implementation ends...");
		SyMLogger.info(logger, sourceClass, sourceMethod, "######################################### SDP-DC ME Tracking Summary End #################################");

		return sdpdcTrackerProperties;
	}
	
	/**
	 * Stores "Prohibit_SW_Details". If prohibitSWDetails fails partway, the JSON still holds
	 * whatever keys it had set before its own catch ran.
	 */
	public void addProhibitSWProperty(){
		final String sourceMethod = "\u00e4ddProhibitSWSettings";
	    try
	    {
	      Properties prohibitSWProperties = new Properties();
	      // prohibitSWDetails fills and returns the same Properties object, so the reassignment
	      // keeps pointing at it.
	      prohibitSWProperties = prohibitSWDetails(prohibitSWProperties);
	      JSONObject addSDPJSONobj = new JSONObject();
	      addSDPJSONobj = METrackerUtil.createJSONObject(prohibitSWProperties);
	      sdpdcTrackerProperties.setProperty("Prohibit_SW_Details", addSDPJSONobj.toString());
	    }
	    catch (Exception e)
	    {
	      SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
	    }
		
	}

	/**
	 * Fills one Properties from addSDPSettingProperty and then addSDPFeaturePropery; both helpers
	 * catch internally, so SDP_Setting is still written when a lookup fails, possibly missing
	 * keys.
	 */
	public void addSDPSetting()
	{
		final String sourceMethod = "addSDPSetting";
		try
		{
			Properties sdpSettingProperties = new Properties();
			sdpSettingProperties = addSDPSettingProperty(sdpSettingProperties);
			sdpSettingProperties = addSDPFeaturePropery(sdpSettingProperties);
			JSONObject addSDPJSONobj = new JSONObject();
			addSDPJSONobj = METrackerUtil.createJSONObject(sdpSettingProperties);
			sdpdcTrackerProperties.setProperty("SDP_Setting", addSDPJSONobj.toString());
		}
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}
	}

	/**
	 * Wraps addDCSettingProperty's result as the DC_Setting JSON string.
	 */
	public void addDCSetting()
	{
		final String sourceMethod = "addDCSetting";
		try
		{	
			Properties dcSettingProperties = new Properties();	
			dcSettingProperties = addDCSettingProperty(dcSettingProperties);
			JSONObject addDCJSONobj = new JSONObject();
			addDCJSONobj = METrackerUtil.createJSONObject(dcSettingProperties);
			sdpdcTrackerProperties.setProperty("DC_Setting", addDCJSONobj.toString());
		}   
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}
	}
	
	/**
	 * Runs two count queries on DCSDPAssetPostStatus, one for posted rows and one for unposted
	 * rows, and stores them as Asset_Detail.
	 */
	public void addAssetProperty()
	{
		final String sourceMethod = "addAssetProperty";
		try
		{
			Properties assetProperties = new Properties();
			// true and its negation select IS_DATA_POSTED = true for Asset_Succ and IS_DATA_POSTED
			// = false for Asset_Fail.
			Boolean isdataPosted = true;
			assetProperties = addAssetDetails(assetProperties,ASSET_SUCCESS,isdataPosted);
			assetProperties = addAssetDetails(assetProperties,ASSET_FAILURE,!isdataPosted);
			
			JSONObject addAssetJSONobj = new JSONObject();
			addAssetJSONobj = METrackerUtil.createJSONObject(assetProperties);
			sdpdcTrackerProperties.setProperty("Asset_Detail", addAssetJSONobj.toString());
		}
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}
	}
	
	/**
	 * Counts DCUsersCollectionMapping rows tied to one named user through a join and stores the
	 * result as SWD_Detail. If the query throws, SWD_Detail is not written at all.
	 */
	public void addSWDProperty(){
		final String sourceMethod = "addSWDProperty";
		RelationalAPI relationalAPI = null;
		Connection conn = null;
		DataSet ds = null;
		// Stays "-" when the result set has no row or its value is null.
		String usageCount = "-";
		Properties addSWDProperties = new Properties();
		try{
			SelectQueryImpl query = new SelectQueryImpl(Table.getTable("DCUsersCollectionMapping"));
		    // The inner join on DC_USER_ID = USER_ID limits the count to mappings that have a
		    // matching AaaUser row, which the FIRST_NAME filter then narrows.
		    Join persJoin = new Join("DCUsersCollectionMapping","AaaUser", new String[] {"DC_USER_ID"}, new String[] {"USER_ID"}, Join.INNER_JOIN);
		    query.addJoin(persJoin);
		    // A COUNT of COLLECTION_ID with no grouping yields a single aggregate row; SQL COUNT
		    // on a column skips NULL values.
		    Column collectionCount = new Column("DCUsersCollectionMapping","COLLECTION_ID").count();
		    query.addSelectColumn(collectionCount);
		   	Criteria criteria = new Criteria(new Column("AaaUser", "FIRST_NAME"), "SDP-SYSTEM-USER", QueryConstants.EQUAL);
			query.setCriteria(criteria);
			relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query, conn);
			// The loop keeps the last non-null value; with an ungrouped aggregate that is the
			// single count, for example "4".
			while(ds.next()){
		    	Object value = ds.getValue(1);
				if(value != null){
					usageCount = value.toString();
				}
			}
			addSWDProperties.setProperty(SWD_USAGE, usageCount);
			JSONObject addSWDJSONobj = new JSONObject();
			addSWDJSONobj = METrackerUtil.createJSONObject(addSWDProperties);
			sdpdcTrackerProperties.setProperty("SWD_Detail", addSWDJSONobj.toString());
		}catch (Exception e){
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}finally {
			// Closes the DataSet before its connection; close errors are logged and do not
			// propagate.
			try {
				if (null != ds) {
					ds.close();
				}
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
				SyMLogger.error(this.logger, this.sourceClass, "sourceMethod", "Exception when closing streams : ", e);
			}
		}
	}
	
	/**
	 * setMeTrackPropertyValues adds each of the four counters only when a stored tracker param
	 * exists, so absent counters are missing from the HTR_Request_Details JSON rather than set to
	 * zero.
	 */
	public void addHTRProperty()
	{
		final String sourceMethod = "addHTRProperty";
		try
		{
			Properties addHTRProperties = new Properties();
			addHTRProperties = setMeTrackPropertyValues(addHTRProperties,"HTR_Succ");
			addHTRProperties = setMeTrackPropertyValues(addHTRProperties,"HTR_Fail");
			addHTRProperties = setMeTrackPropertyValues(addHTRProperties,"AHTR_Succ");
			addHTRProperties = setMeTrackPropertyValues(addHTRProperties,"AHTR_Fail");
			JSONObject addHTRJSONobj = new JSONObject();
			addHTRJSONobj = METrackerUtil.createJSONObject(addHTRProperties);
			sdpdcTrackerProperties.setProperty("HTR_Request_Details", addHTRJSONobj.toString());
		}
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}
	}
	
	/**
	 * Copies twelve stored data-post counters into the DATA_POST_DETAILS JSON; as with the other
	 * sections, a counter with no stored param is omitted.
	 */
	public void addDiffProperty()
	{
		// Log lines from this method carry the label addDataPostProperty.
		final String sourceMethod = "addDataPostProperty";
		try
		{
			Properties addDataPostProperties = new Properties();
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"TotalCount");
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"SuccessCount");
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"DiffNoFilesAttachedCount");
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"InvalidXMLFormatCount");
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"MaxSizeReachedCount");
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"EmptyFileCount");
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"FullScanFailCount");
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"DiffScanFailCount");
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"CompNACount");
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"FailCount");
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"SDPNotReachableCount");
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"DCExceptionCount");
			
			JSONObject addDataPostJSONobj = new JSONObject();
			addDataPostJSONobj = METrackerUtil.createJSONObject(addDataPostProperties);
			sdpdcTrackerProperties.setProperty("DATA_POST_DETAILS", addDataPostJSONobj.toString());
		}
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}
	}
	
	/**
	 * Builds Sdpod_Datapost_Details from seven stored counters plus an optional user-mapping flag.
	 */
	public void addSDPODDiffProperty()
	{
		final String sourceMethod = "addsdpodDiffDataPostProperty";
		try
		{
			Boolean isSDPODEnabled = false;
			Properties props = SolutionUtil.getInstance().getServerSettings("HelpDeskOD");
			if(props != null) {
				// Boolean.TRUE.equals gives false for a missing or non-Boolean IS_ENABLED value,
				// so only a stored true counts as enabled.
				isSDPODEnabled = Boolean.TRUE.equals(props.get("IS_ENABLED"));
			}
			
			Properties addDataPostProperties = new Properties();
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"SDPODTotalCount");
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"SDPODFailCount");
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"SDPODInvalidXMLCount");
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"SDPODCompNACount");
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"SDPODInternalErrCnt");
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"SDPODLicenseLmtReachedCnt");
			addDataPostProperties = setMeTrackPropertyValues(addDataPostProperties,"SDPODDCExceptionCount");
			
			// UserMappingConf is added only when HelpDeskOD is enabled; otherwise the key is
			// absent. For example, SDP_POST_OWNER "Post" yields "Y", while "get" or null yields
			// "N".
			if(isSDPODEnabled){
				String userMappingEnabled;
				String sdpOwner = SolutionUtil.getInstance().getIntegrationParamsValue("SDP_POST_OWNER");
				if (sdpOwner != null && sdpOwner.equalsIgnoreCase("post")) {
					userMappingEnabled = "Y";
				} else {
					userMappingEnabled = "N";
				}
				addDataPostProperties.setProperty(USERMAPPING_CONFIGURED, userMappingEnabled);
			}
				
			JSONObject addDataPostJSONobj = new JSONObject();
			addDataPostJSONobj = METrackerUtil.createJSONObject(addDataPostProperties);
			sdpdcTrackerProperties.setProperty(SDPOD_DIFFDATA_DETAILS, addDataPostJSONobj.toString());
		}
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}
	}
	
	/**
	 * Copies six stored counters into the Chat_Request_Details JSON, skipping any that have no
	 * stored param.
	 */
	public void addCHATProperty()
	{
		final String sourceMethod = "addCHATProperty";
		try
		{
			Properties addCHATProperties = new Properties();
			addCHATProperties = setMeTrackPropertyValues(addCHATProperties, "CHTR_Succ");
			addCHATProperties = setMeTrackPropertyValues(addCHATProperties, "CHTR_Fail");
			addCHATProperties = setMeTrackPropertyValues(addCHATProperties, "Notes_Succ");
			addCHATProperties = setMeTrackPropertyValues(addCHATProperties, "Notes_Fail");
			addCHATProperties = setMeTrackPropertyValues(addCHATProperties, "Resol_Succ");
			addCHATProperties = setMeTrackPropertyValues(addCHATProperties, "Resol_Fail");    
			JSONObject addCHATJSONobj = new JSONObject();
			addCHATJSONobj = METrackerUtil.createJSONObject(addCHATProperties);
			sdpdcTrackerProperties.setProperty("Chat_Request_Details", addCHATJSONobj.toString());
		}
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}
	}
	
	/**
	 * Copies eight stored counters into the RDS_Details JSON, with the same skip-if-absent rule.
	 */
	public void addRDSProperty()
	{
		final String sourceMethod = "addRDSProperty";
		try
		{
			Properties addRDSProperties = new Properties();
			addRDSProperties = setMeTrackPropertyValues(addRDSProperties, "RDS_Usage");
			addRDSProperties = setMeTrackPropertyValues(addRDSProperties, "RDS_Setting");
			addRDSProperties = setMeTrackPropertyValues(addRDSProperties, "Wlog_Succ");
			addRDSProperties = setMeTrackPropertyValues(addRDSProperties, "Wlog_Fail");
			addRDSProperties = setMeTrackPropertyValues(addRDSProperties, "SdpNotesCount");
			addRDSProperties = setMeTrackPropertyValues(addRDSProperties, "SdpStatusCount");
			addRDSProperties = setMeTrackPropertyValues(addRDSProperties, "SdpResolutionCount");
			addRDSProperties = setMeTrackPropertyValues(addRDSProperties, "SdpWorklogCount");
			
			JSONObject addRDSJSONobj = new JSONObject();
			addRDSJSONobj = METrackerUtil.createJSONObject(addRDSProperties);
			sdpdcTrackerProperties.setProperty("RDS_Details", addRDSJSONobj.toString());
		}
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}
	}
	
	/**
	 * Copies eight stored per-request action counters under Request_Tools_Details.
	 */
	public void addRequestActionMenuToolsProperty(){
		final String sourceMethod = "addRequestActionMenuToolsProperty";
		try{
			Properties addRequestActionMenuToolsProperties = new Properties();
			addRequestActionMenuToolsProperties = setMeTrackPropertyValues(addRequestActionMenuToolsProperties, "RequestRemoteControlCount");
			addRequestActionMenuToolsProperties = setMeTrackPropertyValues(addRequestActionMenuToolsProperties, "RequestLockCount");
			addRequestActionMenuToolsProperties = setMeTrackPropertyValues(addRequestActionMenuToolsProperties, "RequestShutdownCount");
			addRequestActionMenuToolsProperties = setMeTrackPropertyValues(addRequestActionMenuToolsProperties, "RequestRestartCount");
			addRequestActionMenuToolsProperties = setMeTrackPropertyValues(addRequestActionMenuToolsProperties, "RequestHibernateCount");
			addRequestActionMenuToolsProperties = setMeTrackPropertyValues(addRequestActionMenuToolsProperties, "RequestStandbyCount");
			addRequestActionMenuToolsProperties = setMeTrackPropertyValues(addRequestActionMenuToolsProperties, "RequestSysmanagerCount");
			addRequestActionMenuToolsProperties = setMeTrackPropertyValues(addRequestActionMenuToolsProperties, "RequestWakeonlanCount");
			JSONObject addToolsJSONobj = new JSONObject();
			addToolsJSONobj = METrackerUtil.createJSONObject(addRequestActionMenuToolsProperties);
			sdpdcTrackerProperties.setProperty(REQUEST_TOOLS_DETAILS, addToolsJSONobj.toString());
		}
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}
		
	}
	
	/**
	 * Copies seventeen stored tools counters and a last-access value into the TOOLS_DETAILS JSON.
	 */
	public void addToolsProperty()
	{
		final String sourceMethod = "addToolsProperty";
		try
		{
			Properties addToolsProperties = new Properties();
			addToolsProperties = setMeTrackPropertyValues(addToolsProperties, "ToolsActionCount");
			addToolsProperties = setMeTrackPropertyValues(addToolsProperties, "ShutdownCount");
			addToolsProperties = setMeTrackPropertyValues(addToolsProperties, "RestartCount");
			addToolsProperties = setMeTrackPropertyValues(addToolsProperties, "HibernateCount");
			addToolsProperties = setMeTrackPropertyValues(addToolsProperties, "LockCount");
			addToolsProperties = setMeTrackPropertyValues(addToolsProperties, "ToolsChatCount");
			addToolsProperties = setMeTrackPropertyValues(addToolsProperties, "ToolsSystemManagerCount");
			addToolsProperties = setMeTrackPropertyValues(addToolsProperties, "ToolsCountfromAsset");
			addToolsProperties = setMeTrackPropertyValues(addToolsProperties, "SdpAnnouncementCount");
			addToolsProperties = setMeTrackPropertyValues(addToolsProperties, "SdpSDCount");
			addToolsProperties = setMeTrackPropertyValues(addToolsProperties, "TotalShutdownCount");
			addToolsProperties = setMeTrackPropertyValues(addToolsProperties, "TotalRestartCount");
			addToolsProperties = setMeTrackPropertyValues(addToolsProperties, "TotalHibernateCount");
			addToolsProperties = setMeTrackPropertyValues(addToolsProperties, "TotalLockCount");
			addToolsProperties = setMeTrackPropertyValues(addToolsProperties, "TotalChatCount");
			addToolsProperties = setMeTrackPropertyValues(addToolsProperties, "TotalSystemManagerCount");
			addToolsProperties = setMeTrackPropertyValues(addToolsProperties, "SdpRunScriptCount");
			// The last-access time is read separately because, unlike the counters, it is always
			// written, as an empty string when no param is stored.
			Properties runScLastAccessTime = METrackerUtil.getMETrackParams("SDPRunSc_LastAccess_Time");
			String lastAccessTime = "";
			if(!runScLastAccessTime.isEmpty()){
				lastAccessTime = runScLastAccessTime.getProperty("SDPRunSc_LastAccess_Time");
			}
			addToolsProperties.put("SdpRunScLastAccessTime", lastAccessTime);
			JSONObject addToolsJSONobj = new JSONObject();
			addToolsJSONobj = METrackerUtil.createJSONObject(addToolsProperties);
			sdpdcTrackerProperties.setProperty(TOOLS_DETAILS, addToolsJSONobj.toString());
		}
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}
	}
	
	/**
	 * Counts posted and unposted user mappings and adds a configured flag, storing all three under
	 * USERMAPPING_DETAILS.
	 */
	public void addUserMappingProperty() {
		final String sourceMethod = "addUserMappingProperty";
		try {
			Boolean isSDPEnabled = false;
			Properties props = SolutionUtil.getInstance().getServerSettings("HelpDesk");
			if(props != null) {
				isSDPEnabled = Boolean.TRUE.equals(props.get("IS_ENABLED"));
			}
			
			Properties userMappingProperties = new Properties();
			Boolean isdataPosted = true;
			String userMappingEnabled;
			String sdpOwner = SolutionUtil.getInstance().getIntegrationParamsValue("SDP_POST_OWNER");
			// Unlike the HelpDeskOD section, this flag also needs HelpDesk to be enabled. For
			// example, SDP_POST_OWNER "POST" with IS_ENABLED false gives "N".
			if (sdpOwner != null && sdpOwner.equalsIgnoreCase("post") && isSDPEnabled) {
				userMappingEnabled = "Y";
			} else {
				userMappingEnabled = "N";
			}
			// The same flag pattern as the asset counts: true fills UserMappingSucc and false
			// fills UserMappingFail.
			userMappingProperties = addUserMappingDetails(userMappingProperties,USERMAPPING_SUCCESS,isdataPosted);
			userMappingProperties = addUserMappingDetails(userMappingProperties,USERMAPPING_FAILURE,!isdataPosted);
			userMappingProperties.setProperty(USERMAPPING_CONFIGURED, userMappingEnabled);
			JSONObject addAssetJSONobj = new JSONObject();
			addAssetJSONobj = METrackerUtil.createJSONObject(userMappingProperties);
			sdpdcTrackerProperties.setProperty(USERMAPPING_DETAILS, addAssetJSONobj.toString());
		}
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}
	}

	/**
	 * Reads the enabled ApplnServerSettings row and writes short codes for the product, protocol,
	 * auth-key presence, creation time and skip flag into the given Properties, which it then
	 * returns.
	 */
	public Properties addSDPSettingProperty(Properties sdpSettingProperties)
	{
		final String sourceMethod = "addSDPSettingProperty";
		// These defaults are what gets written when no enabled row exists: Pro "-", Auth_Key "-",
		// Conn_Type "-", Enabled_Time "0" and SkipAuthentication "false".
		String productType = "-";
		String protocolIntegrated = "-";
		String authKeyAvailable = "-";
		String productIntegrated = "";
		String protocol = "";
		String authKey = "";
		String sdpLicense = "-";
		boolean skipAuthentication = false;
		Long enabledTime = 0L;
		try
		{   
			SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ApplnServerSettings"));
			query.addSelectColumn(new Column("ApplnServerSettings", "APPNAME"));
			query.addSelectColumn(new Column("ApplnServerSettings", "PROTOCOL"));
			query.addSelectColumn(new Column("ApplnServerSettings", "AUTHENDICATION_KEY"));
			query.addSelectColumn(new Column("ApplnServerSettings", "IS_ENABLED"));
			query.addSelectColumn(new Column("ApplnServerSettings", "CREATED_TIME"));
			query.addSelectColumn(new Column("ApplnServerSettings", "SKIP_AUTHENTICATION"));

			// Only rows with IS_ENABLED = true are fetched.
			Criteria criteria = new Criteria(new Column("ApplnServerSettings", "IS_ENABLED"), Boolean.TRUE, QueryConstants.EQUAL);
			query.setCriteria(criteria);

			DataObject dataObject = SyMUtil.getPersistence().get(query);

			Iterator rows = dataObject.getRows("ApplnServerSettings");
			// Only the first returned row is used; when several rows are enabled, which one is
			// read depends on the row order the DataObject returns.
			if(rows.hasNext()){
				Row row = (Row) rows.next();
				productIntegrated = (String) row.get("APPNAME");
				protocol = (String) row.get("PROTOCOL");
				authKey = (String) row.get("AUTHENDICATION_KEY");
				// The value goes through String.valueOf and then Long.valueOf; a null CREATED_TIME
				// becomes "null", which throws, and the catch then skips every setProperty below.
				enabledTime = Long.valueOf(String.valueOf(row.get("CREATED_TIME")));
				// The cast unboxes directly, so a null SKIP_AUTHENTICATION throws and is handled
				// by the same catch.
				skipAuthentication =  (Boolean) row.get("SKIP_AUTHENTICATION");
				
				// APPNAME is matched case-insensitively to a short code: "HelpDesk" gives S and
				// "HelpDeskOD" gives SO, among the three recognised names; any other name leaves
				// "-".
				if(productIntegrated.equalsIgnoreCase("HelpDesk")){
					productType = "S";
					sdpLicense = SolutionUtil.getInstance().getIntegrationParamsValue("SDP_LICENSE");
					if(sdpLicense != null){
						sdpSettingProperties.setProperty(SDP_LICENSE, sdpLicense);
					}
				}
				else if(productIntegrated.equalsIgnoreCase("HelpDeskOD")){
					productType = "SO";
				}
				else if(productIntegrated.equalsIgnoreCase("AssetExplorer")){
					productType = "AE";
				}
				
				// Any protocol other than HTTP or HTTPS, ignoring case, leaves "-".
				if(protocol.equalsIgnoreCase("HTTP")){
					protocolIntegrated = "HT";
				}else if(protocol.equalsIgnoreCase("HTTPS")){
					protocolIntegrated="HS";
				}
				
				// The else-if tests the exact complement of the if, so once a row is found the
				// flag is always "Y" or "N". For example, a key of "--" or "" gives "N".
				if(authKey != null && !authKey.isEmpty() && !authKey.equalsIgnoreCase("--")){
					authKeyAvailable = "Y";
				}else if(authKey == null || authKey.isEmpty() || authKey.equalsIgnoreCase("--")){
					authKeyAvailable = "N";
				}
			}

			// These are written after the row check so that the defaults are stored when no
			// enabled row exists.
			sdpSettingProperties.setProperty(PRODUCT, productType);
			sdpSettingProperties.setProperty(AUTH_KEY, authKeyAvailable);
			sdpSettingProperties.setProperty(PRODUCT, productType);
			sdpSettingProperties.setProperty(AUTH_KEY, authKeyAvailable);
			sdpSettingProperties.setProperty(CONNECTION_TYPE, protocolIntegrated);
			sdpSettingProperties.setProperty(ENABLED_TIME, String.valueOf(enabledTime));
			sdpSettingProperties.setProperty(SKIPAUTHENTICATION, String.valueOf(skipAuthentication));
		}
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}
		return sdpSettingProperties;
	}

	/**
	 * Turns four integration booleans into "Y"/"N" flags and records the build number, using "-"
	 * when the number is null.
	 */
	public Properties addSDPFeaturePropery(Properties sdpSettingProperties)
	{
		final String sourceMethod = "addSDPFeaturePropery";
		Boolean invEnabled = false;
		Boolean swdEnabled = false;
		Boolean rdsEnabled = false;
		Boolean htrEnabled = false;
		String sdpBuildNo = null;
		String sdpBuildNoValue = "-";
		String invStatus = "-";
		String swdStatus = "-";
		String rdsStatus = "-";
		String htrStatus = "-";
		try
		{
			// The build number is copied as-is; only a null value is replaced with "-".
			sdpBuildNo = SolutionUtil.getInstance().getIntegrationParamsValue("SDP_BUILD_NUMBER");
			
			invEnabled = SolutionUtil.getInstance().getIntegrationParams(SDP_INV_INTEGRATION);
			swdEnabled = SolutionUtil.getInstance().getIntegrationParams(SDP_SWD_INTEGRATION);
			htrEnabled = SolutionUtil.getInstance().getIntegrationParams(SDP_HTR_INTEGRATION);
			rdsEnabled = SolutionUtil.getInstance().getIntegrationParams(SDP_RDS_INTEGRATION);

			if(invEnabled){
				invStatus = "Y";
			}
			else {
				invStatus = "N";
			}
			if(swdEnabled){
				swdStatus = "Y";
			}
			else {
				swdStatus = "N";
			}
			if(rdsEnabled){
				rdsStatus = "Y";
			}
			else {
				rdsStatus = "N";
			}

			if(htrEnabled){
				htrStatus = "Y";
			}
			else {
				htrStatus = "N";
			}
			
			if(sdpBuildNo != null){
				sdpSettingProperties.setProperty(SDP_BUILD_NO, sdpBuildNo);
			}
			else {
				sdpSettingProperties.setProperty(SDP_BUILD_NO, sdpBuildNoValue);
			}
			// These keys are written only if all four lookups succeeded, because an exception
			// skips straight to the catch.
			sdpSettingProperties.setProperty(ASSET_CONFIGURED, invStatus);
			sdpSettingProperties.setProperty(SWD_CONFIGURED, swdStatus);
			sdpSettingProperties.setProperty(RDS_CONFIGURED, rdsStatus);
			sdpSettingProperties.setProperty(HTR_CONFIGURED, htrStatus);
		}
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}
		return sdpSettingProperties;
	}

	/**
	 * Adds the stored Auto_Sync_Pack param, when present, and the DC_MDM_Menu flag to the given
	 * Properties, which it then returns.
	 */
	public Properties addDCSettingProperty(Properties dcSettingProperties)
	{
		final String sourceMethod = "addDCSettingProperty";
		Boolean dcMDMMenuEnabled = false;
		String dcMDMMenu = "-";
		try
		{   
			dcSettingProperties = setMeTrackPropertyValues(dcSettingProperties, "Auto_Sync_Pack");
			dcMDMMenuEnabled = SolutionUtil.getInstance().getIntegrationParams(SDP_PLUGIN_ENABLED);
			// A false plugin flag yields "N". The "-" default is written only if
			// setMeTrackPropertyValues or the lookup ended abnormally before this point.
			if(dcMDMMenuEnabled){
				dcMDMMenu = "Y";
			}
			else {
				dcMDMMenu = "N";
			}
			dcSettingProperties.setProperty(DC_MDM_MENU, dcMDMMenu);
		}
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}
		return dcSettingProperties;
	}
	
	/**
	 * Counts DCSDPAssetPostStatus rows whose IS_DATA_POSTED equals the given flag and stores the
	 * count under propertyName.
	 */
	public Properties addAssetDetails(Properties assetProperties, String propertyName, Boolean isdataPost){
		final String sourceMethod = "addAssetDetails";
		RelationalAPI relationalAPI = null;
		Connection conn = null;
		DataSet ds = null;
		// Written as "-" when no row or a null count comes back; if the query throws, the key is
		// not written at all.
		String dataCount = "-";
		try
		{
			SelectQueryImpl query = new SelectQueryImpl(Table.getTable("DCSDPAssetPostStatus"));
			Column resourceCount = new Column("DCSDPAssetPostStatus", "RESOURCE_ID").count();
		    query.addSelectColumn(resourceCount);
			Criteria criteria = new Criteria(new Column("DCSDPAssetPostStatus", "IS_DATA_POSTED"), isdataPost, QueryConstants.EQUAL);
			query.setCriteria(criteria);
			relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query, conn);
			while(ds.next()){
			    	Object value = ds.getValue(1);
				if(value != null){
					dataCount = value.toString();
				}
			}
			assetProperties.setProperty(propertyName, dataCount);
		}
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}finally
		{
			// The DataSet is closed first, then the connection; any close failure is only logged.
			try {
				if (null != ds) {
					ds.close();
				}
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
				SyMLogger.error(this.logger, this.sourceClass, "sourceMethod", "Exception when closing streams : ", e);
			}
		}
		return assetProperties;
	}
	
	/**
	 * Writes the prohibit-integration flag and three counts from SDPDCRequestMapping into the
	 * given Properties and returns it. The counts split SDP_REQUEST_ID on the marker "--".
	 */
	public Properties prohibitSWDetails(Properties prohibitSWCountProperties){
		final String sourceMethod = "addProhibitSWDetails";
	    try
	    {
	      boolean prohibitIntegrationMode = SolutionUtil.getInstance().isProhibitIntegrationMode();
	      String prohibitSWEnabled;
	      if (prohibitIntegrationMode) {
	        prohibitSWEnabled = "Y";
	      } else {
	        prohibitSWEnabled = "N";
	      }
	      prohibitSWCountProperties.setProperty("ProhibitSWConf", prohibitSWEnabled);
	      
	      // The total passes a null criterion. For ids "--", "101" and "102", the total is 3, the
	      // success count is 2 and the failure count is 1.
	      prohibitSWCountProperties = addProhibitSWDetails(prohibitSWCountProperties, "ProhibitSWTotalCount", null);
	      
	      Criteria successCrit = new Criteria(new Column("SDPDCRequestMapping", "SDP_REQUEST_ID"), "--", QueryConstants.NOT_EQUAL);
	      // Success means the request id is anything other than "--"; failure means it equals
	      // "--".
	      prohibitSWCountProperties = addProhibitSWDetails(prohibitSWCountProperties, "ProhibitSWSuccessCount", successCrit);
	      
	      Criteria failureCrit = new Criteria(new Column("SDPDCRequestMapping", "SDP_REQUEST_ID"), "--", QueryConstants.EQUAL);
	      prohibitSWCountProperties = addProhibitSWDetails(prohibitSWCountProperties, "ProhibitSWFailureCount", failureCrit);
	    }
	    catch (Exception e)
	    {
	      SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
	    }
	    return prohibitSWCountProperties;
	}
	
	/**
	 * A shared counter that runs COUNT(SDP_REQUEST_ID) on SDPDCRequestMapping under the given
	 * criterion and stores the result as a string under propertyName.
	 */
	public Properties addProhibitSWDetails(Properties prohibitSWProperties, String propertyName, Criteria crit){
		final String sourceMethod = "addProhibitSWDetails";
		RelationalAPI relationalAPI = null;
		Connection conn = null;
		DataSet ds = null;
		// "-" is written when no row or a null count comes back; if the query throws, the key is
		// left unset.
		String dataCount = "-";
		try
		{
			SelectQueryImpl query = new SelectQueryImpl(Table.getTable("SDPDCRequestMapping"));
	      Column resourceCount = new Column("SDPDCRequestMapping", "SDP_REQUEST_ID").count();
	      query.addSelectColumn(resourceCount);
	      query.setCriteria(crit);
			relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query, conn);
			while(ds.next()){
			    	Object value = ds.getValue(1);
				if(value != null){
					dataCount = value.toString();
				}
			}
			prohibitSWProperties.setProperty(propertyName, dataCount);
		}
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}finally
		{
			try {
				if (null != ds) {
					ds.close();
				}
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
				SyMLogger.error(this.logger, this.sourceClass, "sourceMethod", "Exception when closing streams : ", e);
			}
		}
		return prohibitSWProperties;
	}
	
	/**
	 * The same count pattern as addAssetDetails, applied to DCSDPUserMapping; the assetProperties
	 * parameter receives the user-mapping Properties.
	 */
	public Properties addUserMappingDetails(Properties assetProperties, String propertyName, Boolean isdataPost)
	{
		final String sourceMethod = "addUserMappingDetails";
		RelationalAPI relationalAPI = null;
		Connection conn = null;
		DataSet ds = null;
		// The default stays "-" unless the aggregate returns a non-null value.
		String dataCount = "-";
		try
		{
			SelectQueryImpl query = new SelectQueryImpl(Table.getTable("DCSDPUserMapping"));
		    Column resourceCount = new Column("DCSDPUserMapping", "RESOURCE_ID").count();
		    query.addSelectColumn(resourceCount);
		    Criteria criteria = new Criteria(new Column("DCSDPUserMapping", "IS_DATA_POSTED"), isdataPost, QueryConstants.EQUAL);
		    query.setCriteria(criteria);
		    relationalAPI = RelationalAPI.getInstance();
		    conn = relationalAPI.getConnection();
		    ds = relationalAPI.executeQuery(query, conn);
		    while(ds.next()){
		    	Object value = ds.getValue(1);
				if(value != null){
					dataCount = value.toString();
				}
			}
			assetProperties.setProperty(propertyName, dataCount);
		}
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}
		finally
		{
			// Closes in the same order as the other count helpers: the DataSet first, then the
			// connection.
			try {
				if (null != ds) {
					ds.close();
				}
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
				SyMLogger.error(this.logger, this.sourceClass, "sourceMethod", "Exception when closing streams : ", e);
			}
		}
		return assetProperties;
	}

	/**
	 * Copies one stored tracker param into inputProperties under the same name, only when
	 * getMETrackParams returns a non-empty Properties; otherwise inputProperties is left
	 * unchanged.
	 */
	public Properties setMeTrackPropertyValues(Properties inputProperties, String metrackParamName)
	{
		final String sourceMethod = "setMeTrackPropertyValues";
		try {

			Properties tempProp = new Properties();
			tempProp = METrackerUtil.getMETrackParams(metrackParamName);
			if (!tempProp.isEmpty()) {
				inputProperties.setProperty(metrackParamName, tempProp.getProperty(metrackParamName));
			}
		}
		catch (Exception e)
		{
			SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Error: ", e);
		}
		// Returns the same object it received, so the chained reassignments in callers keep
		// referring to one Properties.
		return inputProperties;
	}


}
