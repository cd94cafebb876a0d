/*
 * Holds the patch database settings: one PatchDBSettings row with six per-platform enable flags
 * (Windows, Mac, Linux, each OS and TP) and three comma-separated selected update ID strings. The
 * flags are mirrored in the shared "PatchDBStatus" cache, and the chosen IDs in three static
 * lists. getPatchDBSettings reads from the cache first, then from the row, and last rebuilds
 * everything through updateStaticVariables. A settings change is saved by
 * addOrUpdatePatchDataBaseSettings and published by generatePatchDataBaseSettings, and
 * updateStaticVariables must run afterwards to refresh the cache and lists. Flags that were
 * switched off go through patchDBSettingsHandling, which deletes the matching patch, declined and
 * deployment-task data via performCleanUpForCrit and then regenerates reports; Linux schedulers
 * and Mac/Linux agent checks also live here.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.data.PatchDeclineHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.sql.SQLProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Instance methods keep no per-instance state apart from reportlogger. The flags, the selected ID
 * lists and the MSP marker are static fields or cache entries, so every caller of getInstance sees
 * the same values.
 */
public class PatchDBHandler {

	/**
	 * The six flag names serve as PatchDBSettings column names, JSON keys and cache keys at once.
	 * patchDBSettingsHandling also reads meaning out of them: "MAC" or "LINUX" in a key picks the
	 * platform and "TP" picks update type 1. Renaming a constant changes that parsing.
	 */
	public static final String ENABLE_WIN_OS_UPDATES = "ENABLE_WIN_OS_UPDATES";
	public static final String ENABLE_WIN_TP_UPDATES = "ENABLE_WIN_TP_UPDATES";
	public static final String ENABLE_MAC_OS_UPDATES = "ENABLE_MAC_OS_UPDATES";
	public static final String ENABLE_MAC_TP_UPDATES= "ENABLE_MAC_TP_UPDATES";
	public static final String ENABLE_LINUX_OS_UPDATES = "ENABLE_LINUX_OS_UPDATES";
	public static final String ENABLE_LINUX_TP_UPDATES= "ENABLE_LINUX_TP_UPDATES";
	/**
	 * Overwritten on every getPatchDataBaseSetting call with the result of CustomerInfoUtil.isMSP,
	 * so it reflects the most recent read, not a value fixed at startup.
	 */
	public static Boolean is_msp_customer = false;
	/**
	 * Rebuilt as new list objects by each updateStaticVariables call. A reference kept from before
	 * that call still holds the old contents. ID 2 is appended whenever the platform's TP flag is
	 * on.
	 */
	public static List<Integer> selected_win_update_ids = new ArrayList<Integer>();
	public static List<Integer> selected_mac_update_ids = new ArrayList<Integer>();
	public static List<Integer> selected_linux_update_ids = new ArrayList<Integer>();
	/**
	 * Written under the client data directory and registered under three data keys by
	 * generatePatchDataBaseSettings.
	 */
	public static final String PATCH_DB_SETTINGS_FILE = "patch-database-settings.xml";
	private static Logger logger = Logger.getLogger("PatchManagementLogger");
	private Logger reportlogger = Logger.getLogger("PatchReportsLogger");
	private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static PatchDBHandler patchdbhandler = null;
    
	
	/**
	 * Lazy creation with no locking; every static helper that needs instance methods, such as
	 * getPatchDBSettings, goes through here.
	 */
	public static PatchDBHandler getInstance() {
		if ( patchdbhandler== null) {
		    patchdbhandler = new PatchDBHandler();
		}
		return patchdbhandler;
	}
	
	/**
	 * Resolves one flag in three steps: the cache, then the first PatchDBSettings row, then a full
	 * rebuild through updateStaticVariables(null). The rebuild does not loop back into this path,
	 * because updateStaticVariables writes all six keys to the cache before calling this method
	 * again, so those nested calls are served from the cache. Example: with an empty cache and a
	 * row holding ENABLE_MAC_OS_UPDATES = true, the value is cached and true is returned.
	 */
	public static Boolean getPatchDBSettings(final String patchType) {
		HashMap patchDBStatus = getPatchDBSettingsCache();
		Boolean status = (Boolean)patchDBStatus.get(patchType);
		// The database is read only on a cache miss. A cached false counts as a hit, so it is
		// returned without touching the table.
		if(status == null){
    		try {
    		    Persistence persistence = SyMUtil.getPersistence();
    		    DataObject dataObject = persistence.get("PatchDBSettings",(Criteria) null);
    		    // With no settings row, status stays null and the rebuild below supplies the
    		    // defaults from getPatchDataBaseSetting.
    		    if (!dataObject.isEmpty()) {
    			Row patchDbSettingsRow = dataObject.getRow("PatchDBSettings");
    			Boolean dbValue = (Boolean) patchDbSettingsRow.get(patchType);
    			// A null column is not cached, so that key falls through to the rebuild rather
    			// than being stored as null.
    			if (dbValue != null) {
    			    status = dbValue;
    			    	patchDBStatus.put(patchType, status);
    					setPatchDBSettingsCache(patchDBStatus);
    			}
    		    }
    		} catch (Exception e) {
    		    // Any persistence error is printed and swallowed, and the rebuild below still
    		    // runs.
    		    e.printStackTrace();
    		}
    	}
		// The rebuild writes all six flags. This covers both a missing row and a null column.
		if(status == null){
			getInstance().updateStaticVariables(null);
			patchDBStatus = getPatchDBSettingsCache();
			status = (Boolean)patchDBStatus.get(patchType);
    		}
		// Falls back to false if the key is still missing after the rebuild. The declared Boolean
		// result therefore never comes back as null.
		return status != null ? status.booleanValue() : false;
	}
	
	/**
	 * Reads the whole map, changes one key and writes the whole map back. Two callers doing this
	 * at the same time can each overwrite the other's key.
	 */
	public static void setPatchDBSettings(final String patchType, final Boolean value) {
		HashMap patchDBStatus = getPatchDBSettingsCache();
		patchDBStatus.put(patchType, value);
		setPatchDBSettingsCache(patchDBStatus);
	}
	
	/**
	 * If the cache holds nothing, a new empty map is returned so callers can put into it without a
	 * null check. That map is not in the cache until setPatchDBSettingsCache stores it.
	 */
	public static HashMap getPatchDBSettingsCache() {
		HashMap cacheValue = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("PatchDBStatus", 2);
		return cacheValue != null ? cacheValue : new HashMap();
	}
	
	/**
	 * Replaces the cached map as a whole. Pass the full map, not just the changed keys.
	 */
	public static void setPatchDBSettingsCache(HashMap dbStatus) {
		ApiFactoryProvider.getCacheAccessAPI().putCache("PatchDBStatus", dbStatus, 2);
	}
	
	/**
	 * Updates the single existing settings row or inserts one. Missing JSON flags become false
	 * through optBoolean, and missing ID strings become "". Example: on an empty table,
	 * {"ENABLE_WIN_OS_UPDATES":true} inserts Windows OS true, the other five flags false and "--"
	 * in all three ID columns. Returns the persisted DataObject, or null if the first read throws.
	 * Callers must still call updateStaticVariables to refresh the cache.
	 */
	public DataObject addOrUpdatePatchDataBaseSettings(final JSONObject updatesJson) {
		DataObject dataObject = null;
		try {
			Criteria criteria = null;
			Persistence persistence = SyMUtil.getPersistence();
			dataObject = persistence.get("PatchDBSettings", criteria);
			// Update path: only the row returned by getRow is changed, and all nine columns are
			// overwritten from the JSON, even keys that are absent from it.
			if (!dataObject.isEmpty()) {
				Row patchdbSettingsRow = dataObject.getRow("PatchDBSettings");
				patchdbSettingsRow.set(ENABLE_WIN_OS_UPDATES, updatesJson.optBoolean(ENABLE_WIN_OS_UPDATES));
				patchdbSettingsRow.set(ENABLE_WIN_TP_UPDATES, updatesJson.optBoolean(ENABLE_WIN_TP_UPDATES));
				patchdbSettingsRow.set(ENABLE_MAC_OS_UPDATES, updatesJson.optBoolean(ENABLE_MAC_OS_UPDATES));
				patchdbSettingsRow.set(ENABLE_MAC_TP_UPDATES, updatesJson.optBoolean(ENABLE_MAC_TP_UPDATES));
				patchdbSettingsRow.set(ENABLE_LINUX_OS_UPDATES, updatesJson.optBoolean(ENABLE_LINUX_OS_UPDATES));
				patchdbSettingsRow.set(ENABLE_LINUX_TP_UPDATES, updatesJson.optBoolean(ENABLE_LINUX_TP_UPDATES));
				// On this path an empty string is stored as it is. getPatchDataBaseSetting does
				// not count "" as all-selected, unlike "--" or null.
				patchdbSettingsRow.set("WINDOWS_OS_SELECTED_UPDATE_IDS", updatesJson.optString("WINDOWS_OS_SELECTED_UPDATE_IDS"));
				patchdbSettingsRow.set("MAC_OS_SELECTED_UPDATE_IDS", updatesJson.optString("MAC_OS_SELECTED_UPDATE_IDS"));
				patchdbSettingsRow.set("LINUX_OS_SELECTED_UPDATE_IDS", updatesJson.optString("LINUX_OS_SELECTED_UPDATE_IDS"));
				dataObject.updateRow(patchdbSettingsRow);
				persistence.update(dataObject);
			} else {
				// Insert path. Here an empty ID string is turned into the "--" marker that the
				// readers treat as all updates selected.
				dataObject = SyMUtil.getPersistence().constructDataObject();
				Row patchdbSettingsRow = new Row("PatchDBSettings");
				patchdbSettingsRow.set(ENABLE_WIN_OS_UPDATES, updatesJson.optBoolean(ENABLE_WIN_OS_UPDATES));
				patchdbSettingsRow.set(ENABLE_WIN_TP_UPDATES, updatesJson.optBoolean(ENABLE_WIN_TP_UPDATES));
				patchdbSettingsRow.set(ENABLE_MAC_OS_UPDATES, updatesJson.optBoolean(ENABLE_MAC_OS_UPDATES));
				patchdbSettingsRow.set(ENABLE_MAC_TP_UPDATES, updatesJson.optBoolean(ENABLE_MAC_TP_UPDATES));
				patchdbSettingsRow.set(ENABLE_LINUX_OS_UPDATES, updatesJson.optBoolean(ENABLE_LINUX_OS_UPDATES));
				patchdbSettingsRow.set(ENABLE_LINUX_TP_UPDATES, updatesJson.optBoolean(ENABLE_LINUX_TP_UPDATES));
				if(updatesJson.optString("WINDOWS_OS_SELECTED_UPDATE_IDS").equalsIgnoreCase("")){
					patchdbSettingsRow.set("WINDOWS_OS_SELECTED_UPDATE_IDS", "--");
				}else{
					patchdbSettingsRow.set("WINDOWS_OS_SELECTED_UPDATE_IDS", updatesJson.optString("WINDOWS_OS_SELECTED_UPDATE_IDS"));
				}
				if(updatesJson.optString("MAC_OS_SELECTED_UPDATE_IDS").equalsIgnoreCase("")){
					patchdbSettingsRow.set("MAC_OS_SELECTED_UPDATE_IDS","--");
				}else{
					patchdbSettingsRow.set("MAC_OS_SELECTED_UPDATE_IDS", updatesJson.optString("MAC_OS_SELECTED_UPDATE_IDS"));
				}
				if(updatesJson.optString("LINUX_OS_SELECTED_UPDATE_IDS").equalsIgnoreCase("")){
					patchdbSettingsRow.set("LINUX_OS_SELECTED_UPDATE_IDS", "--");
				}else{
					patchdbSettingsRow.set("LINUX_OS_SELECTED_UPDATE_IDS", updatesJson.optString("LINUX_OS_SELECTED_UPDATE_IDS"));
				}
				dataObject.addRow(patchdbSettingsRow);
				SyMUtil.getPersistence().add(dataObject);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		// Holds whatever was fetched or built before an exception, so an empty or partly saved
		// object can come back. updatePatchDBSettings checks for null and empty before publishing.
		return dataObject;
	}
	
	/**
	 * Parses a comma list such as "3,5,7" into [3,5,7]. Null, "" and "--" give an empty list.
	 * Items are not trimmed, so "3, 5" throws NumberFormatException on " 5". The result is a new
	 * mutable ArrayList, which updateStaticVariables appends to and getChangedUpdatesJson sorts in
	 * place.
	 */
	public static List<Integer> convertStrToIntegerList(String listStr){
		if(listStr != null && !listStr.equals("") && !listStr.equals("--")){
			String[] items = listStr.split(",");
			List<Integer> list = new ArrayList<Integer>();
			for (String item : items)
			{
			   list.add(Integer.parseInt(item));
			}
			return list;
		}else{
			return new ArrayList<Integer>();
		}
	}
	
	/**
	 * Lists the update definitions mapped to one platform. It returns either a Map from UPDATETYPE
	 * to UPDATEID or a comma string of IDs, and callers cast the Object to match returnMap. ID 2
	 * is always excluded, and ID 4 is also excluded on the professional edition. Example: platform
	 * 1 mapped to IDs 1,2,3,4 gives "1,3,4" normally and "1,3" on professional. In map mode, two
	 * rows with the same UPDATETYPE keep only the later ID.
	 */
	public Object getSupportedOSUpdateIds (int platform,boolean returnMap){
		Map<String,Integer> supportedIdMap = new HashMap<String,Integer>();
		String updateIds ="";
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UpdateDefinition"));
			// The inner join keeps only definitions that have a row in UpdateDefToPlatform, which
			// is what the platform criterion filters on.
			Join updateDefJoin = new Join("UpdateDefinition","UpdateDefToPlatform", new String[] {"UPDATEID"}, new String[] {"UPDATEID"} , Join.INNER_JOIN);
			selectQuery.addJoin( updateDefJoin);
			Column updateIdColumn = Column.getColumn("UpdateDefinition", "UPDATEID");
			Column updateTypeColumn = Column.getColumn("UpdateDefinition", "UPDATETYPE");
			selectQuery.addSelectColumn( updateIdColumn);
			selectQuery.addSelectColumn( updateTypeColumn);
			Criteria platCriteria = new Criteria(Column.getColumn("UpdateDefToPlatform", "PLATFORM_ID"), platform, QueryConstants.EQUAL);
			// The edition check runs on every call, so the result can change with the license
			// without any cached state.
			boolean isProfEdition = new DCLicenseImpl().isProfessionalEdition();
			Integer[] updateIdCrit;
			if(isProfEdition){
				updateIdCrit = new Integer[] {2, 4};
			}else{
				updateIdCrit = new Integer[] {2};
			}
			// Both filters apply to UpdateDefToPlatform columns and are ANDed, so a row must match
			// the platform and not be one of the excluded IDs.
			Criteria defUpdCriteria = new Criteria(Column.getColumn("UpdateDefToPlatform", "UPDATEID"), updateIdCrit, QueryConstants.NOT_IN);
			selectQuery.setCriteria(platCriteria.and(defUpdCriteria));
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			// A failed query is only printed, and the caller gets an empty map or "" back. For
			// updateStaticVariables that means an empty all-selected list.
			if(dataObject != null && !dataObject.isEmpty()){
				Iterator dataItr = dataObject.getRows("UpdateDefinition");
				while (dataItr.hasNext()) {
					Row row = (Row)dataItr.next();
					int updateId = ((Integer)row.get("UPDATEID")).intValue();
					if(returnMap){
						String updateType = (String)row.get("UPDATETYPE");
						supportedIdMap.put(updateType, updateId);
					}else{
						// Every ID is followed by a comma, so "1,3," is built and trimmed further
						// down.
						updateIds += updateId+",";
					}
				}
			}
		}catch (DataAccessException e){
			e.printStackTrace();
		}
		if(returnMap){
			return supportedIdMap;
		}
		
		// Strips the trailing comma: "1,3," becomes "1,3". An empty result stays "".
		if(!updateIds.equals("")){
			int idx = updateIds.lastIndexOf(",");
			if(idx != -1){
				updateIds = updateIds.substring(0, idx);
			}
		}
		return updateIds;
	}
	/**
	 * Builds the settings JSON that updateStaticVariables, getPatchDataBaseSettingString and
	 * updatePatchDBSettings consume. Defaults are Windows OS and TP on with Windows all-selected,
	 * and Mac and Linux off. Non-MSP installs overwrite these from the first settings row. MSP
	 * installs ignore the table and switch on both Mac flags or both Linux flags when that agent
	 * is enabled. On any exception a JSON with none of the keys comes back, because all puts
	 * happen at the end.
	 */
	public  JSONObject getPatchDataBaseSetting(){
		JSONObject updatesData = new JSONObject();
		try {
			Criteria criteria = null;
			Persistence persistence = SyMUtil.getPersistence();
			// The boolean locals receive Boolean constants through auto-unboxing; the defaults
			// only take effect when no row is read.
			boolean isWinOSUpdateEnabled = Boolean.TRUE;
			boolean isWinTPUpdateEnabled = Boolean.TRUE;
			boolean isMacOSUpdateEnabled = Boolean.FALSE;
			boolean isMacTPUpdateEnabled = Boolean.FALSE;
			boolean isLinuxOSUpdateEnabled = Boolean.FALSE;
			boolean isLinuxTPUpdateEnabled = Boolean.FALSE;
			boolean isWinOSAllSel = Boolean.TRUE;
			boolean isMacOSAllSel = Boolean.FALSE;
			boolean isLinuxOSAllSel = Boolean.FALSE;
			String winUpdateIds = null;
			String macUpdateIds = null;
			String linuxUpdateIds = null;
			// Also refreshes the static is_msp_customer marker as a side effect of every read.
			is_msp_customer = CustomerInfoUtil.getInstance().isMSP();
            		if(!is_msp_customer){
				DataObject dataObject = persistence.get("PatchDBSettings", criteria);
				// With an empty table the defaults above are kept and the ID strings stay null.
				if (!dataObject.isEmpty()) {
					Row row = dataObject.getFirstRow("PatchDBSettings");
					// Each cast is unboxed into a primitive, so a null flag column throws and the
					// catch returns an empty JSON.
					isWinOSUpdateEnabled = (Boolean) row.get(ENABLE_WIN_OS_UPDATES);
					isWinTPUpdateEnabled = (Boolean) row.get(ENABLE_WIN_TP_UPDATES);
					isMacOSUpdateEnabled = (Boolean) row.get(ENABLE_MAC_OS_UPDATES);
					isMacTPUpdateEnabled = (Boolean) row.get(ENABLE_MAC_TP_UPDATES);
					isLinuxOSUpdateEnabled = (Boolean) row.get(ENABLE_LINUX_OS_UPDATES);
					isLinuxTPUpdateEnabled = (Boolean) row.get(ENABLE_LINUX_TP_UPDATES);
					winUpdateIds = (String) row.get("WINDOWS_OS_SELECTED_UPDATE_IDS");
					macUpdateIds = (String) row.get("MAC_OS_SELECTED_UPDATE_IDS");
					linuxUpdateIds = (String) row.get("LINUX_OS_SELECTED_UPDATE_IDS");
					// An enabled platform with a null or "--" ID column counts as all-selected.
					// Example: Windows OS on with "--" gives true, Windows OS on with "5,6" gives
					// false, and Windows OS off gives false whatever the column holds.
					isWinOSAllSel = isWinOSUpdateEnabled && (winUpdateIds == null || "--".equals(winUpdateIds));
					isMacOSAllSel =  isMacOSUpdateEnabled && (macUpdateIds == null || "--".equals(macUpdateIds));
					isLinuxOSAllSel = isLinuxOSUpdateEnabled && (linuxUpdateIds == null || "--".equals(linuxUpdateIds));
				}
			}else{
				// MSP branch: the settings table is not read, ID strings stay null and the Mac and
				// Linux all-selected flags stay false.
				if(isMacEnabled()){
					isMacOSUpdateEnabled = Boolean.TRUE;
					isMacTPUpdateEnabled = Boolean.TRUE;
				}
				if(isLinuxEnabled()){
					isLinuxOSUpdateEnabled = Boolean.TRUE;
					isLinuxTPUpdateEnabled = Boolean.TRUE;
				}
			}
			
			updatesData.put(ENABLE_WIN_OS_UPDATES, isWinOSUpdateEnabled);
			updatesData.put(ENABLE_WIN_TP_UPDATES, isWinTPUpdateEnabled);
			updatesData.put(ENABLE_MAC_OS_UPDATES, isMacOSUpdateEnabled);
			updatesData.put(ENABLE_MAC_TP_UPDATES, isMacTPUpdateEnabled);
			updatesData.put(ENABLE_LINUX_OS_UPDATES, isLinuxOSUpdateEnabled);
			updatesData.put(ENABLE_LINUX_TP_UPDATES, isLinuxTPUpdateEnabled);
			// org.json drops a key when it is put with a null value. So when no IDs were read, the
			// ID keys are absent, and readers using optString see "".
			updatesData.put("WINDOWS_OS_SELECTED_UPDATE_IDS", winUpdateIds);
			updatesData.put("MAC_OS_SELECTED_UPDATE_IDS", macUpdateIds);
			updatesData.put("LINUX_OS_SELECTED_UPDATE_IDS", linuxUpdateIds);
			updatesData.put("IS_WIN_OS_ALL_SEL", isWinOSAllSel);
			updatesData.put("IS_MAC_OS_ALL_SEL", isMacOSAllSel);
			updatesData.put("IS_LINUX_OS_ALL_SEL", isLinuxOSAllSel);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return updatesData;
	}
	
	/**
	 * Returns the UPDATETYPE of each update definition whose UPDATEID matches updateIdList under
	 * the comparison operator given in queryConstants. The join restricts this to definitions that
	 * have a platform mapping. A query failure is printed and yields an empty list.
	 */
	public List<String> getUpdateType(List<Integer> updateIdList , Integer queryConstants){
		List<String> updateTypeList = new ArrayList<String>();
			try {
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UpdateDefinition"));
				Column updateIdColumn = Column.getColumn("UpdateDefinition", "UPDATEID");
				Column updateTypeColumn = Column.getColumn("UpdateDefinition", "UPDATETYPE");
				selectQuery.addSelectColumn( updateIdColumn);
				selectQuery.addSelectColumn( updateTypeColumn);
				Join join1 = new Join("UpdateDefinition", "UpdateDefToPlatform", new String[] {"UPDATEID"}, new String[] {"UPDATEID"}, Join.INNER_JOIN);
				selectQuery.addJoin(join1);
				// The list is converted to an array for the criterion, so the caller's list is not
				// kept or changed.
				Criteria defUpdCriteria = new Criteria(Column.getColumn("UpdateDefinition", "UPDATEID"), updateIdList.toArray(), queryConstants.intValue());
				selectQuery.setCriteria(defUpdCriteria);
				DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
				if(dataObject != null && !dataObject.isEmpty()){
					Iterator dataItr = dataObject.getRows("UpdateDefinition");
					while (dataItr.hasNext()) {
						Row row = (Row)dataItr.next();
						String updateType = (String)row.get("UPDATETYPE");
						updateTypeList.add(updateType);
					}
				}
			}catch (DataAccessException e){
				e.printStackTrace();
			}
			return updateTypeList;
		}
	
	
	/**
	 * String form of getPatchDataBaseSetting: the flags become "true" or "false". Each OS ID
	 * string becomes the stored list, "ALL" when the value is "--", or "" when that OS flag is
	 * off. Example: Mac OS on with "7,9" gives "7,9", Linux OS on with "--" gives "ALL", and
	 * Windows OS off gives "".
	 */
	public JSONObject getPatchDataBaseSettingString(){
		JSONObject updatesData = new JSONObject();
		try {
			JSONObject booleanData = getPatchDataBaseSetting();
			// These "true" defaults only survive when the matching flag reads true, because a
			// missing key reads as false through optBoolean below.
			String isWinOSUpdateEnabled = "true";
			String isWinTPUpdateEnabled = "true";
			String isMacOSUpdateEnabled = "true";
			String isMacTPUpdateEnabled = "true";
			String isLinuxOSUpdateEnabled = "true";
			String isLinuxTPUpdateEnabled = "true";
			String winUpdateIds = "";
			String macUpdateIds = "";
			String linuxUpdateIds = "";
			if(!booleanData.optBoolean(ENABLE_WIN_OS_UPDATES)){
				isWinOSUpdateEnabled = "false";
			}
			if(!booleanData.optBoolean(ENABLE_WIN_TP_UPDATES)){
				isWinTPUpdateEnabled = "false";
			}
			if(!booleanData.optBoolean(ENABLE_MAC_OS_UPDATES)){
				isMacOSUpdateEnabled = "false";
			}
			if(!booleanData.optBoolean(ENABLE_MAC_TP_UPDATES)){
				isMacTPUpdateEnabled = "false";
			}
			if(!booleanData.optBoolean(ENABLE_LINUX_OS_UPDATES)){
				isLinuxOSUpdateEnabled = "false";
			}
			if(!booleanData.optBoolean(ENABLE_LINUX_TP_UPDATES)){
				isLinuxTPUpdateEnabled = "false";
			}
			// optString never returns null, so the null tests always pass. An absent ID key reads
			// as "", which is not "--", so "" is copied through rather than "ALL".
			if(isWinOSUpdateEnabled.equals("true")){
				if(booleanData.optString("WINDOWS_OS_SELECTED_UPDATE_IDS") != null && !"--".equals(booleanData.optString("WINDOWS_OS_SELECTED_UPDATE_IDS"))){
					winUpdateIds = booleanData.optString("WINDOWS_OS_SELECTED_UPDATE_IDS");
				}else{
					winUpdateIds = "ALL";
				}
			}
			if(isMacOSUpdateEnabled.equals("true")){
				if(booleanData.optString("MAC_OS_SELECTED_UPDATE_IDS")!= null && !"--".equals(booleanData.optString("MAC_OS_SELECTED_UPDATE_IDS"))){
					macUpdateIds = booleanData.optString("MAC_OS_SELECTED_UPDATE_IDS");
				}else{
					macUpdateIds = "ALL";
				}
			}
			if(isLinuxOSUpdateEnabled.equals("true")){
				if(booleanData.optString("LINUX_OS_SELECTED_UPDATE_IDS")!=null && !"--".equals(booleanData.optString("LINUX_OS_SELECTED_UPDATE_IDS"))){
					linuxUpdateIds = booleanData.optString("LINUX_OS_SELECTED_UPDATE_IDS");
				}else{
					linuxUpdateIds = "ALL";
				}
			}
			updatesData.put(ENABLE_WIN_OS_UPDATES, isWinOSUpdateEnabled);
			updatesData.put(ENABLE_WIN_TP_UPDATES, isWinTPUpdateEnabled);
			updatesData.put(ENABLE_MAC_OS_UPDATES, isMacOSUpdateEnabled);
			updatesData.put(ENABLE_MAC_TP_UPDATES, isMacTPUpdateEnabled);
			updatesData.put(ENABLE_LINUX_OS_UPDATES, isLinuxOSUpdateEnabled);
			updatesData.put(ENABLE_LINUX_TP_UPDATES, isLinuxTPUpdateEnabled);
			updatesData.put("WINDOWS_OS_SELECTED_UPDATE_IDS",winUpdateIds);
			updatesData.put("MAC_OS_SELECTED_UPDATE_IDS",macUpdateIds);
			updatesData.put("LINUX_OS_SELECTED_UPDATE_IDS",linuxUpdateIds);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return updatesData;
	}
	
	/**
	 * Compares the settings before and after a save and returns only what changed. Each differing
	 * flag is added with its new value. ID lists are compared after parsing and sorting, so "3,1"
	 * equals "1,3", and "--" equals "" because both parse to an empty list, while "1,1" differs
	 * from "1". A parse failure is caught and returns the keys found so far.
	 */
	public JSONObject getChangedUpdatesJson(JSONObject existingJson,JSONObject savedJson){
		JSONObject diffJson = new JSONObject();
		try{
			// Absent flags read as false on both sides, so a key missing from one JSON only counts
			// as a change when it is true in the other.
			if(existingJson.optBoolean(ENABLE_WIN_OS_UPDATES) != savedJson.optBoolean(ENABLE_WIN_OS_UPDATES)){
				diffJson.put(ENABLE_WIN_OS_UPDATES, savedJson.optBoolean(ENABLE_WIN_OS_UPDATES));
			}
			if(existingJson.optBoolean(ENABLE_WIN_TP_UPDATES) != savedJson.optBoolean(ENABLE_WIN_TP_UPDATES)){
				diffJson.put(ENABLE_WIN_TP_UPDATES, savedJson.optBoolean(ENABLE_WIN_TP_UPDATES));
			}
			if(existingJson.optBoolean(ENABLE_MAC_OS_UPDATES) != savedJson.optBoolean(ENABLE_MAC_OS_UPDATES)){
				diffJson.put(ENABLE_MAC_OS_UPDATES, savedJson.optBoolean(ENABLE_MAC_OS_UPDATES));
			}
			if(existingJson.optBoolean(ENABLE_MAC_TP_UPDATES) != savedJson.optBoolean(ENABLE_MAC_TP_UPDATES)){
				diffJson.put(ENABLE_MAC_TP_UPDATES, savedJson.optBoolean(ENABLE_MAC_TP_UPDATES));
			}
			if(existingJson.optBoolean(ENABLE_LINUX_OS_UPDATES) != savedJson.optBoolean(ENABLE_LINUX_OS_UPDATES)){
				diffJson.put(ENABLE_LINUX_OS_UPDATES, savedJson.optBoolean(ENABLE_LINUX_OS_UPDATES));
			}
			if(existingJson.optBoolean(ENABLE_LINUX_TP_UPDATES) != savedJson.optBoolean(ENABLE_LINUX_TP_UPDATES)){
				diffJson.put(ENABLE_LINUX_TP_UPDATES, savedJson.optBoolean(ENABLE_LINUX_TP_UPDATES));
			}
			List<Integer> msSelIdsExisList = convertStrToIntegerList(existingJson.optString("WINDOWS_OS_SELECTED_UPDATE_IDS"));
			List<Integer> msSelIdsSavedList = convertStrToIntegerList(savedJson.optString("WINDOWS_OS_SELECTED_UPDATE_IDS"));
			// Sorting in place is possible because convertStrToIntegerList returns new mutable
			// lists.
			Collections.sort(msSelIdsExisList);
			Collections.sort(msSelIdsSavedList);
			if(!msSelIdsExisList.equals(msSelIdsSavedList)){
				diffJson.put("WINDOWS_OS_SELECTED_UPDATE_IDS", savedJson.optBoolean("WINDOWS_OS_SELECTED_UPDATE_IDS"));
			}
			List<Integer> macSelIdsExisList = convertStrToIntegerList(existingJson.optString("MAC_OS_SELECTED_UPDATE_IDS"));
			List<Integer> macSelIdsSavedList = convertStrToIntegerList(savedJson.optString("MAC_OS_SELECTED_UPDATE_IDS"));
			Collections.sort(macSelIdsExisList);
			Collections.sort(macSelIdsSavedList);
			if(!macSelIdsExisList.equals(macSelIdsSavedList)){
				diffJson.put("MAC_OS_SELECTED_UPDATE_IDS", savedJson.optBoolean("MAC_OS_SELECTED_UPDATE_IDS"));
			}
			List<Integer> linuxSelIdsExisList = convertStrToIntegerList(existingJson.optString("LINUX_OS_SELECTED_UPDATE_IDS"));
			List<Integer> linuxSelIdsSavedList = convertStrToIntegerList(savedJson.optString("LINUX_OS_SELECTED_UPDATE_IDS"));
			Collections.sort(linuxSelIdsExisList);
			Collections.sort(linuxSelIdsSavedList);
			if(!linuxSelIdsExisList.equals(linuxSelIdsSavedList)){
				diffJson.put("LINUX_OS_SELECTED_UPDATE_IDS", savedJson.optBoolean("LINUX_OS_SELECTED_UPDATE_IDS"));
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return diffJson;
	}
	
	/**
	 * Applies a diff from getChangedUpdatesJson. Each key is mapped to a platform (1 by default, 2
	 * for "MAC", 3 for "LINUX") and an update type (0, or 1 for "TP"). A false value triggers a
	 * full performCleanUpForCrit, and a true value marks approval work. Each key also produces an
	 * audit event and an action log entry. Example: {ENABLE_MAC_TP_UPDATES:false} runs
	 * cleanup(2,1,false,userId) and logs "Disabled Mac Third Party Applications". A diff holding
	 * both enables and disables runs both post-loop branches.
	 */
	public void patchDBSettingsHandling(JSONObject diffJson, String owner) {	
		try {
			Iterator keys = diffJson.keys();
			Boolean isSummaryGenReq = Boolean.FALSE;
			Boolean isApprovePatchreq = Boolean.FALSE;
			while(keys.hasNext()) {
				String key = (String)keys.next();
	            		// A value that optBoolean cannot read as true is treated as a disable and
	            		// triggers the cleanup below.
	            		Boolean value = (Boolean)diffJson.optBoolean(key);
	            		// The literal platform numbers here feed performCleanUpForCrit, while the
	            		// label branches below compare against PatchConstants. The two must agree
	            		// for the event text to name the right platform.
	            		int platform = 1;
	            		if(key.contains("MAC")){
	            			platform = 2;
	            		}else if(key.contains("LINUX")){
	            			platform = 3;
	            		}
	            		int updateType = 0;
	            		if(key.contains("TP")){
	            			updateType = 1;
	            		}
	            		// The cleanup runs inside the loop, once per disabled key, before the
	            		// event for that key is logged.
	            		if (value == false) {
					isSummaryGenReq = Boolean.TRUE;
					// The owner name is resolved to a user ID and passed on so that test-group
					// task deletion can be attributed to that user.
					Long userId = DCCoreUserHandler.getUserID(owner);
					performCleanUpForCrit(platform,updateType,Boolean.FALSE,userId);
				} else {
					isApprovePatchreq = Boolean.TRUE;
				}
	            		String loggerText = "";
					Object remarksArgs ;
					// remarksArgs is built as "state@@@platform@@@type" from three localized
					// strings for the event entry, while loggerText holds the same facts in
					// English for the action log.
					if (value) {
						remarksArgs = I18N.getMsg("dc.common.ENABLED", new Object[0]);
						loggerText = "Enabled ";
					} else {
						remarksArgs = I18N.getMsg("dc.common.DISABLED", new Object[0]);
						loggerText = "Disabled ";
					}
					// Any platform that is neither Windows nor Linux is labelled Mac.
					if (platform == PatchConstants.WINDOWS_PLATFORM) {
						remarksArgs += "@@@" + I18N.getMsg("dc.common.WINDOWS", new Object[0]);
						loggerText += ( "Windows ");
					} else if (platform == PatchConstants.LINUX_PLATFORM) {
						remarksArgs += "@@@" + I18N.getMsg("dc.common.LINUX", new Object[0]);
						loggerText += ( "Linux ");
					} else {
						remarksArgs += "@@@" + I18N.getMsg("dc.common.MAC", new Object[0]);
						loggerText += ( "Mac ");
					}
					if (updateType == 0) {
						remarksArgs += ("@@@" + I18N.getMsg("desktopcentral.patch.deviceInventory.os_Apps", new Object[0]));
						loggerText += "Os and Applications";
					} else {
						remarksArgs += ("@@@" + I18N.getMsg("dc.patch.patchViews.third_party_apps", new Object[0]) );
						loggerText += "Third Party Applications";
					}
					// The event is recorded against the current customer ID, not the default
					// customer used for approval below.
					DCEventLogUtil.getInstance().addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner,  null, "dc.patch.patchdbhandler.Patch_db_settings_status", remarksArgs, false, CustomerInfoUtil.getInstance().getCustomerId());
					PatchDBHandler.actionLogger.log(Level.INFO, ("PatchDBSettings : " + loggerText));
			}
	        		// Approval runs once after the loop, however many keys were enabled, and only
	        		// when manual patch approval is off for the default customer.
	        		if (isApprovePatchreq) {
				// The approval setting and the approval run both use the default customer, and the
				// run is attributed to the system user rather than the owner.
				final Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
				final boolean isManualPatchApprovalEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
				if (!isManualPatchApprovalEnabled) {
					final Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
					final PatchDeclineHandler patchHandler = new PatchDeclineHandler();
					PatchDBHandler.actionLogger.log(Level.INFO, "Approving all the patches for customer as some of the updates newly managed:" + customerId);
					patchHandler.approveAllPatches(customerId, userID);
				}
			}
			// Any disable regenerates the declined patch and application XML files and a full
			// patch summary for the current customer, in that order.
			if (isSummaryGenReq) {
	        		Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
	        		PatchDeclineHandler patchHandler = new PatchDeclineHandler();
	            		patchHandler.generateDeclinedPatchesXML(customerId);
	            		patchHandler.generateDeclinedApplicationesXML(customerId);
	            		PatchReportHandler reportHandler = new PatchReportHandler();
				reportlogger.log(Level.INFO, "Generating patch summary after updating Patch DB Settings");
				Properties prop = new Properties();
				prop.put("userName", owner);
				prop.put("IS_FULL_SUMMARY", "true");
				SyMUtil.getSyMParameter("patch_report_inprogress");
				// The properties carry the owner and ask for a full summary instead of an
				// incremental one.
				reportHandler.updatePatchStatus(prop);
			} else {
				// When nothing was disabled, only the new and all patch counts are refreshed; no
				// summary is regenerated.
				PatchUtil patchutil = PatchUtil.getInstance();
				patchutil.updatePatchReportParameter("NEW_PATCHES_COUNT", EPMPatchUtil.getInstance().getNewPatchesCount());
				patchutil.updatePatchReportParameter("ALL_PATCHES_COUNT", EPMPatchUtil.getInstance().getAllPatchesCount());
	        		}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	
	/**
	 * Pushes the six flags into the cache, then rebuilds the three static ID lists. For each
	 * platform whose OS flag is on, all-selected takes every ID from getSupportedOSUpdateIds, and
	 * otherwise the explicit ID string is parsed; the TP flag then appends 2. Example: Windows OS
	 * on and all-selected with supported IDs "1,3,4", plus TP on, gives [1,3,4,2]. OS off with TP
	 * on gives [2].
	 */
	public void updateStaticVariables(JSONObject updatesJson){
		// A null argument reloads from the table, or from the MSP defaults, through
		// getPatchDataBaseSetting.
		if(updatesJson == null){
			updatesJson = getPatchDataBaseSetting();
		}
		// The cache must be written before the getPatchDBSettings calls below, which then read
		// these fresh values and do not recurse into this method.
		setPatchDBSettings(ENABLE_WIN_OS_UPDATES, updatesJson.optBoolean(ENABLE_WIN_OS_UPDATES));
		setPatchDBSettings(ENABLE_WIN_TP_UPDATES, updatesJson.optBoolean(ENABLE_WIN_TP_UPDATES));
		setPatchDBSettings(ENABLE_MAC_OS_UPDATES, updatesJson.optBoolean(ENABLE_MAC_OS_UPDATES));
		setPatchDBSettings(ENABLE_MAC_TP_UPDATES, updatesJson.optBoolean(ENABLE_MAC_TP_UPDATES));
		setPatchDBSettings(ENABLE_LINUX_OS_UPDATES, updatesJson.optBoolean(ENABLE_LINUX_OS_UPDATES));
		setPatchDBSettings(ENABLE_LINUX_TP_UPDATES, updatesJson.optBoolean(ENABLE_LINUX_TP_UPDATES));
		// A caller-built JSON without the IS_*_ALL_SEL keys reads as not all-selected, so only the
		// explicit ID strings are used.
		boolean isWinOSAllSel = updatesJson.optBoolean("IS_WIN_OS_ALL_SEL") ;
		boolean isMacOSAllSel = updatesJson.optBoolean("IS_MAC_OS_ALL_SEL") ;
		boolean isLinuxOSAllSel = updatesJson.optBoolean("IS_LINUX_OS_ALL_SEL");
		// Lists are reset first, so a platform whose flags are off ends up with an empty list.
		selected_win_update_ids = new ArrayList<Integer>();
		selected_mac_update_ids = new ArrayList<Integer>();
		selected_linux_update_ids = new ArrayList<Integer>();
		if(getPatchDBSettings(ENABLE_WIN_OS_UPDATES)){
			if(isWinOSAllSel){
				// All-selected expands to the current supported IDs at call time, so a newly added
				// definition only appears after the next rebuild.
				selected_win_update_ids = convertStrToIntegerList((String) getSupportedOSUpdateIds(1,false));
				
			}else{
				if(updatesJson.optString("WINDOWS_OS_SELECTED_UPDATE_IDS") != null && !updatesJson.optString("WINDOWS_OS_SELECTED_UPDATE_IDS").equals("--")){
					selected_win_update_ids = convertStrToIntegerList(updatesJson.optString("WINDOWS_OS_SELECTED_UPDATE_IDS"));
				}
			}
		}
		// ID 2 is never returned by getSupportedOSUpdateIds, so the TP flag is the only way it
		// enters a list; the contains check stops a duplicate when it was listed explicitly.
		if(getPatchDBSettings(ENABLE_WIN_TP_UPDATES) && !selected_win_update_ids.contains(2)){
			selected_win_update_ids.add(2);
		}
		if(getPatchDBSettings(ENABLE_MAC_OS_UPDATES)){
			if(isMacOSAllSel){
				selected_mac_update_ids = convertStrToIntegerList((String) getSupportedOSUpdateIds(2,false));
			}else{
				if(updatesJson.optString("MAC_OS_SELECTED_UPDATE_IDS")!= null && !updatesJson.optString("MAC_OS_SELECTED_UPDATE_IDS").equals("--")){
					selected_mac_update_ids = convertStrToIntegerList(updatesJson.optString("MAC_OS_SELECTED_UPDATE_IDS"));
				}
			}
		}
		if(getPatchDBSettings(ENABLE_MAC_TP_UPDATES)  && !selected_mac_update_ids.contains(2)){
			selected_mac_update_ids.add(2);
		}
		if(getPatchDBSettings(ENABLE_LINUX_OS_UPDATES)){
			if(isLinuxOSAllSel){
				selected_linux_update_ids = convertStrToIntegerList((String) getSupportedOSUpdateIds(3,false));
			}else{
				if(updatesJson.optString("LINUX_OS_SELECTED_UPDATE_IDS") != null && !updatesJson.optString("LINUX_OS_SELECTED_UPDATE_IDS").equals("--")){
					selected_linux_update_ids = convertStrToIntegerList(updatesJson.optString("LINUX_OS_SELECTED_UPDATE_IDS"));
				}
			}
		}
		if(getPatchDBSettings(ENABLE_LINUX_TP_UPDATES) && !selected_linux_update_ids.contains(2)){
			selected_linux_update_ids.add(2);
		}
	}
	
	/**
	 * True when the settings table has no row, meaning the settings have never been saved. A read
	 * failure returns false.
	 */
	public boolean showPatchDBSettingEnhanceMsg(){
		try {
			Persistence persistence = SyMUtil.getPersistence();
			final DataObject dataObject = persistence.get("PatchDBSettings", (Criteria) null);
			return  dataObject == null||dataObject.isEmpty();		
		}
		catch (DataAccessException e) {
			e.printStackTrace();
			return false;
		}

	}
	
	/**
	 * Deletes the data tied to one platform and update type whose flag was switched off. The patch
	 * type criterion matches {2} for type 1 and, for type 0, the platform's selected IDs plus 2,
	 * each with its own operator constant. The criteria text is put into stored SQL templates
	 * through %SCRITERIA%. With onlyAffectedPatchStatus true, only the first two deletes run. The
	 * statements run one after another inside a single try, so a failure stops the rest and keeps
	 * what already ran.
	 */
	private void performCleanUpForCrit(int platForm,int updateType,Boolean onlyAffectedPatchStatus,Long techId){
		try{
			
			RelationalAPI relapi = RelationalAPI.getInstance();
			Criteria patchTypeCrit = null;
			Criteria pfPatchCrit = null;
			Criteria patchCriteria = null;
			Properties variableProps = null;
			String deleteSQL =  null;
			// Operator used for the type 0 criteria; type 1 switches to a different operator, and
			// critValue and queryConstant are reused for every APD criterion below.
			int queryConstant =9;
			PatchDBUtil patchDBUtil = new PatchDBUtil();
			// Selected IDs come from PatchDBUtil for the platform rather than from this class's
			// static lists.
			List<Integer> selectedUpdateIds = patchDBUtil.getSelectedUpdateIds(platForm);
			Object[] critValue;
			if(updateType==1){
				queryConstant = 8;
				critValue = new Integer[] {2};
			}else{
				// Example: platform 1 with selected IDs [1,3] gives critValue [1,3,2] for the type
				// 0 criteria.
				if(!selectedUpdateIds.contains(2)){
					selectedUpdateIds.add(2);
				}
				critValue = selectedUpdateIds.toArray();
			}
			// PMPatchType.TYPE is matched against update IDs, and the platform condition is ANDed
			// in.
			patchTypeCrit = new Criteria(Column.getColumn("PMPatchType","TYPE"),critValue,queryConstant);
			pfPatchCrit = new Criteria(Column.getColumn("PMPatchType","PLATFORM_ID"),platForm,QueryConstants.EQUAL);
			
			patchCriteria = pfPatchCrit.and(patchTypeCrit);
			
			variableProps = new Properties();
			// Single quotes are removed from the criteria text before it is substituted into the
			// template, so the template must accept unquoted values.
			variableProps.setProperty("%SCRITERIA%", patchCriteria.toString().replaceAll("'", ""));
			// Each template is looked up by number from SQLProvider, and the same criteria text is
			// used for the first four deletes.
			deleteSQL = SQLProvider.getInstance().getSQLString(6007, variableProps);
			actionLogger.log(Level.INFO, "AffectedPatchStatus Delete query is :: "+deleteSQL);
			relapi.execute(deleteSQL);
			deleteSQL = SQLProvider.getInstance().getSQLString(6017, variableProps);
			actionLogger.log(Level.INFO, "AffectedPatchStatus Delete query is :: "+deleteSQL);
			relapi.execute(deleteSQL);
			
			// checkAndCleanAffectedPatchStatus stops here and keeps customer status, declined
			// entries and tasks.
			if(onlyAffectedPatchStatus)					
				return;
			
			// Declined patches and customer patch status are removed only in the full cleanup,
			// after the two deletes above.
			deleteSQL = SQLProvider.getInstance().getSQLString(6008, variableProps);
			actionLogger.log(Level.INFO, "CustomerPatchStatus Delete query is :: "+deleteSQL);
			relapi.execute(deleteSQL);
			deleteSQL = SQLProvider.getInstance().getSQLString(6009, variableProps);
			actionLogger.log(Level.INFO, "DeclinedPatches Delete query is :: "+deleteSQL);
			relapi.execute(deleteSQL);
			
			variableProps = new Properties();
			// Product filtering uses updateType directly as the ProductDetails TYPE value, 0 or 1,
			// not the update IDs.
			Criteria pfProductCrit = new Criteria(Column.getColumn("ProductDetails", "PLATFORMID"), platForm, QueryConstants.EQUAL);
			Criteria productTypeCrit = new Criteria(Column.getColumn("ProductDetails", "TYPE"), updateType, QueryConstants.EQUAL);
			Criteria proCriteria = pfProductCrit.and(productTypeCrit);
			variableProps.setProperty("%SCRITERIA%", proCriteria.toString().replaceAll("'", ""));
			deleteSQL = SQLProvider.getInstance().getSQLString(6010, variableProps);
			actionLogger.log(Level.INFO, "DcDeclinedApplications Delete query is :: "+deleteSQL);
			relapi.execute(deleteSQL);
			
			// The APD criteria pair the update ID filter with the platform of the APDTasks row,
			// once for update mappings and once for severity mappings.
			Criteria pfApdCrit = new Criteria(Column.getColumn("APDTasks","PLATFORM_ID"), platForm, QueryConstants.EQUAL);
			variableProps = new Properties();
			Criteria apdUpdateTypeCrit = new Criteria(Column.getColumn("APDTaskToUpdates","UPDATE_ID"),critValue, queryConstant);
			Criteria apdUpdateCriteria = apdUpdateTypeCrit.and(pfApdCrit);
			variableProps.setProperty("%SCRITERIA%", apdUpdateCriteria.toString().replaceAll("'", ""));
			deleteSQL = SQLProvider.getInstance().getSQLString(6011, variableProps);
			actionLogger.log(Level.INFO, "APDTaskToUpdates Delete query is :: "+deleteSQL);
			relapi.execute(deleteSQL);
			
			variableProps = new Properties();
			Criteria apdUpdateTypeForSeverityCrit = new Criteria(Column.getColumn("APDTaskToSeverity","UPDATE_ID"),critValue, queryConstant);
			Criteria apdseverityCriteria = apdUpdateTypeForSeverityCrit.and(pfApdCrit);
			variableProps.setProperty("%SCRITERIA%", apdseverityCriteria.toString().replaceAll("'", ""));
			deleteSQL = SQLProvider.getInstance().getSQLString(6012, variableProps);
			actionLogger.log(Level.INFO, "APDTaskToSeverities Delete query is :: "+deleteSQL);
			relapi.execute(deleteSQL);
			
			//To delete entries for test group configs.
			int type = 154;	
			// Config ID used for test-group deletes and PatchConfigUtil calls: 454 for Mac, 854
			// for Linux, 154 for Windows and any other value.
			if(platForm == PatchConstants.MAC_PLATFORM){
				type = 454;
			}else if(platForm == PatchConstants.LINUX_PLATFORM){
				type = 854;
			}
			
			// The test-group deletes reuse critValue and queryConstant, limited to ConfigData rows
			// with the chosen config ID.
			Criteria testGroupCriteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"),type,QueryConstants.EQUAL);
			variableProps = new Properties();
			Criteria testGroupUpdateTypeCriteria = new Criteria(Column.getColumn("APDTaskToUpdates","UPDATE_ID"),critValue, queryConstant);
			testGroupUpdateTypeCriteria = testGroupCriteria.and(testGroupUpdateTypeCriteria);
			variableProps.setProperty("%SCRITERIA%", testGroupUpdateTypeCriteria.toString().replaceAll("'", ""));
			deleteSQL = SQLProvider.getInstance().getSQLString(6019, variableProps);
			actionLogger.log(Level.INFO, "APDTaskToUpdates Delete query for test group config is :: "+deleteSQL);
			relapi.execute(deleteSQL);
			
			variableProps = new Properties();
			Criteria testGrpSeverityCrit = new Criteria(Column.getColumn("APDTaskToSeverity","UPDATE_ID"),critValue, queryConstant);
			testGrpSeverityCrit = testGrpSeverityCrit.and(testGroupCriteria);
			variableProps.setProperty("%SCRITERIA%", testGrpSeverityCrit.toString().replaceAll("'", ""));
			deleteSQL = SQLProvider.getInstance().getSQLString(6020, variableProps);
			actionLogger.log(Level.INFO, "APDTaskToSeverities Delete query for test group config is :: "+deleteSQL);
			relapi.execute(deleteSQL);
			// Once the SQL deletes are done, collection patches are removed, then test-group tasks
			// left with no update type, fully and partly.
			new PatchConfigUtil().removePatchesForColln(type,updateType,platForm);
			logger.log(Level.INFO, "Deleted patches for collection");
			new PatchConfigUtil().deleteTestGroupTasksWithOutUpdateTypes(type,platForm,techId);
			new PatchConfigUtil().deleteTestGroupTasksPartiallyWithOutUpdateTypes(type,platForm,techId);
			logger.log(Level.INFO, "Deleted test group collections without any mapped update types");
			// Type 1 cleanup also deletes data for all products on the platform, filtered only by
			// PLATFORMID.
			if(updateType==1){
					variableProps = new Properties();
					Criteria appPlatform = new Criteria(Column.getColumn("ProductDetails", "PLATFORMID"), platForm, QueryConstants.EQUAL);
					variableProps.setProperty("%SCRITERIA%", appPlatform.toString().replaceAll("'", ""));
					deleteSQL = SQLProvider.getInstance().getSQLString(6018, variableProps);
					actionLogger.log(Level.INFO, "TPAPP Delete for health calculation query is :: "+deleteSQL);
					relapi.execute(deleteSQL);
			}
			// Tasks left without any update type mapping are deleted one by one, through the
			// automate path when a collection ID exists and through the plain APD delete
			// otherwise.
			List apdTasksToDel = new PatchConfigUtil().getAPDTasksWithOutUpdateTypeMapped(platForm);
			int taskSize = apdTasksToDel.size();
			for(int i=0;i<taskSize;i++){
				Long taskId = (Long)apdTasksToDel.get(i);
				Long newAPDColln = new PatchConfigUtil().getCollectionIdFromTask(taskId);
				if (newAPDColln != null){
					new PatchConfigUtil().deleteAutomatePatchTask(taskId);
				}else{
					new PatchConfigUtil().deleteAPDTask(taskId);
				}
				
				actionLogger.log(Level.INFO, "Deleted APD Task :: "+taskId+" as no updates are mapped to this task");
			}
			// Partly mapped APD tasks for the platform are handled by PatchConfigUtil; nothing is
			// done here with its result.
			new PatchConfigUtil().getPartialAPDTasksWithOutUpdateTypeMapped(platForm);
			
			// Per-task patch removal uses the same critValue as the SQL deletes, so both act on
			// the same set of update IDs.
			new PatchConfigUtil().removePatchesForAPDTask(updateType,platForm,critValue);
			// The old AV task is deleted only in type 0 cleanup and only when ID 4 is not among
			// the selected IDs, after 2 was added above.
			if(updateType == 0 && !selectedUpdateIds.contains(4)){
				new PatchConfigUtil().deleteOldAVTask(platForm);
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}
	/**
	 * Runs the partial cleanup (the first two deletes only) for every flag that is currently off.
	 * Example: with only Mac TP off, this makes one call, performCleanUpForCrit(2,1,TRUE,techId).
	 * Flags are read through getPatchDBSettings, so a cold cache triggers a rebuild first.
	 */
	public void checkAndCleanAffectedPatchStatus(Long techId){
		// The combined check only decides whether the log line is written; each flag is then
		// tested again on its own.
		if(!getPatchDBSettings(ENABLE_WIN_OS_UPDATES) || !getPatchDBSettings(ENABLE_WIN_TP_UPDATES) ||
				!getPatchDBSettings(ENABLE_MAC_OS_UPDATES) || !getPatchDBSettings(ENABLE_MAC_TP_UPDATES) ||
				!getPatchDBSettings(ENABLE_LINUX_OS_UPDATES) || !getPatchDBSettings(ENABLE_LINUX_TP_UPDATES)){
			actionLogger.log(Level.INFO, "Cleaning AffectedPatchStatus table ,for unmanaged updates");
			if(!getPatchDBSettings(ENABLE_WIN_OS_UPDATES)){
				performCleanUpForCrit(1, 0, Boolean.TRUE,techId);
			}
			if(!getPatchDBSettings(ENABLE_WIN_TP_UPDATES)){
				performCleanUpForCrit(1, 1,Boolean.TRUE,techId);
			}
			if(!getPatchDBSettings(ENABLE_MAC_OS_UPDATES)){
				performCleanUpForCrit(2, 0,Boolean.TRUE,techId);
			}
			if(!getPatchDBSettings(ENABLE_MAC_TP_UPDATES)){
				performCleanUpForCrit(2, 1,Boolean.TRUE,techId);
			}
			if(!getPatchDBSettings(ENABLE_LINUX_OS_UPDATES)){
				performCleanUpForCrit(3, 0,Boolean.TRUE,techId);
			}
			if(!getPatchDBSettings(ENABLE_LINUX_TP_UPDATES)){
				performCleanUpForCrit(3, 1,Boolean.TRUE,techId);
			}
		}
	}
	
	/**
	 * Writes the settings DataObject as XML under the client data directory, then registers that
	 * one file under three data keys (Windows, Mac and Linux) and stamps three resource parameters
	 * with the same time. Metadata is regenerated at the end. Any failure is printed and the
	 * remaining steps are skipped.
	 */
	public void generatePatchDataBaseSettings(DataObject patchDBDO){
		try{
			DCMetaDataUtil metadatautil = DCMetaDataUtil.getInstance();
			String clientdatadir = metadatautil.getClientDataDir();
			// One file serves all three platforms; only the metadata entries differ.
			String fileName = clientdatadir + File.separator + PATCH_DB_SETTINGS_FILE;
			metadatautil.generateXML(patchDBDO, fileName);
			Properties metaDataProps = new Properties();
			metaDataProps.put("DATA_KEY", "patchdbsettings");
			metaDataProps.put("DATA_FILE_NAME", PATCH_DB_SETTINGS_FILE);
			metaDataProps.put("ORDER_OF_REPLICATION", 1);
			metaDataProps.put("DATA_STATUS", 0);
			metaDataProps.put("PLATFORM", PatchConstants.WINDOWS_PLATFORM);
	    	metaDataProps.put("DATA_FILE_PATH", "client-data");
	    	metadatautil.addOrUpdateGlobalMetaData(metaDataProps);
			// Seconds since the epoch, as a string: 123456789 ms becomes "123456". The three
			// parameters share this value.
			Long startTime = System.currentTimeMillis() / 1000L;
			String mdParamValue = startTime.toString();
            metadatautil.addOrUpdateMetaDataParam("PatchResources",mdParamValue);
            // metaDataProps is reused, so the Mac and Linux entries keep the file name, order,
            // status and path set for Windows and change only DATA_KEY and PLATFORM.
            metaDataProps.put("DATA_KEY", "macpatchdbsettings");
        metaDataProps.put("PLATFORM", PatchConstants.MAC_PLATFORM);
        metadatautil.addOrUpdateGlobalMetaData(metaDataProps);
		metadatautil.addOrUpdateMetaDataParam("MacPatchResources",mdParamValue);
		metaDataProps.put("DATA_KEY", "linuxpatchdbsettings");
        metaDataProps.put("PLATFORM", PatchConstants.LINUX_PLATFORM);
        metadatautil.addOrUpdateGlobalMetaData(metaDataProps);
		metadatautil.addOrUpdateMetaDataParam("LinuxPatchResources",mdParamValue);
	        // Runs after all three entries and parameters are recorded, so the metadata files pick
	        // up every change in one pass.
	        metadatautil.generateMetaData();
	        metadatautil.generateGlobalMetaData();
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}
	
	/**
	 * Resets the health settings only when the TP flag is off on all three platforms; one enabled
	 * TP flag leaves them unchanged.
	 */
	public void checkTPExcluded(){
		if(!getPatchDBSettings(ENABLE_WIN_TP_UPDATES) && !getPatchDBSettings(ENABLE_MAC_TP_UPDATES) && !getPatchDBSettings(ENABLE_LINUX_TP_UPDATES)){
			removeExcludeTPForHealthCalc();
		}
	}
	
	/**
	 * Sets both TP health columns to false for the current customer's AdvSysHealthSettings rows.
	 * Errors are printed and nothing else happens.
	 */
	public void removeExcludeTPForHealthCalc(){
		Long custID = CustomerInfoUtil.getInstance().getCustomerId();
		try{
			UpdateQuery updateAdvHealthQuery = new UpdateQueryImpl("AdvSysHealthSettings");
			Criteria cr = new Criteria(Column.getColumn("AdvSysHealthSettings", "CUSTOMER_ID"), custID, QueryConstants.EQUAL);
			updateAdvHealthQuery.setCriteria(cr);
			updateAdvHealthQuery.setUpdateColumn("IS_EXCLUDE_TP", false);
			updateAdvHealthQuery.setUpdateColumn("IS_INCLUDE_TP_CONFIGURED", false);
			SyMUtil.getPersistence().update(updateAdvHealthQuery);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reacts to a Mac or Linux agent being enabled or disabled. For non-MSP installs it sets that
	 * platform's OS and TP flags together, saves and publishes the settings, toggles the Linux
	 * schedulers and, when enabling outside SAS, starts a patch DB sync. MSP installs change no
	 * settings: Linux schedulers are created on enable and the sync runs on enable. Both paths end
	 * by rebuilding the cache and ID lists.
	 */
	public void updatePatchDBSettings(int platform,boolean isEnable){
		try{
			// MSP installs take their Mac and Linux flags from agent settings in
			// getPatchDataBaseSetting, so the table is not written for them.
			if(!CustomerInfoUtil.getInstance().isMSP()){
				// Starting from the current settings keeps the other platforms' flags and the
				// stored ID strings, since the JSON is saved back as a whole.
				JSONObject patchDBSettingObj = getInstance().getPatchDataBaseSetting();
				// Any platform other than MAC_PLATFORM takes the Linux branch for the flags.
				if(isEnable){
					if(platform == PatchConstants.MAC_PLATFORM){
						patchDBSettingObj.put(ENABLE_MAC_OS_UPDATES, Boolean.TRUE);
						patchDBSettingObj.put(ENABLE_MAC_TP_UPDATES, Boolean.TRUE);
						actionLogger.log(Level.INFO, "MAC agent settings enabled, Patch database settings MAC TU and OS checks enabled ");
					}else{
						patchDBSettingObj.put(ENABLE_LINUX_OS_UPDATES, Boolean.TRUE);
						patchDBSettingObj.put(ENABLE_LINUX_TP_UPDATES, Boolean.TRUE);
						actionLogger.log(Level.INFO, "Linux agent settings enabled, Patch database settings Linux TU and OS checks enabled ");
					}
				}else{
					if(platform == PatchConstants.MAC_PLATFORM){
						patchDBSettingObj.put(ENABLE_MAC_OS_UPDATES, Boolean.FALSE);
						patchDBSettingObj.put(ENABLE_MAC_TP_UPDATES, Boolean.FALSE);
						actionLogger.log(Level.INFO, "MAC agent settings disabled, Patch database settings MAC TU and OS checks disabled ");
					}else{
						patchDBSettingObj.put(ENABLE_LINUX_OS_UPDATES, Boolean.FALSE);
						patchDBSettingObj.put(ENABLE_LINUX_TP_UPDATES, Boolean.FALSE);
						actionLogger.log(Level.INFO, "Linux agent settings disabled, Patch database settings Linux TU and OS checks disabled ");
					}
				}
				// Disabling here saves the flags but does not run the patchDBSettingsHandling
				// cleanup.
				DataObject patchDBDO = getInstance().addOrUpdatePatchDataBaseSettings(patchDBSettingObj);
				// An empty or failed save is not published to the XML file and metadata.
				if(patchDBDO != null && !patchDBDO.isEmpty()){
					generatePatchDataBaseSettings(patchDBDO);
				}
				// Only Linux has schedulers here; a Mac change skips this block.
				if(platform == PatchConstants.LINUX_PLATFORM){
					if(isEnable){
						addOrUpdateLinuxSchedulers();
						actionLogger.log(Level.INFO, "Linux agent settings enabled, So Linux scheduele enabled");
					}else{
						updateLinuxSchedulers(SchedulerConstants.DISABLE);
						actionLogger.log(Level.INFO, "Linux agent settings disabled, So Linux scheduele disabled");
					}
				}
				// The sync is skipped when CustomerInfoUtil.isSAS is set; the MSP branch below has
				// no such check.
				if(isEnable && !CustomerInfoUtil.isSAS){  
					actionLogger.log(Level.INFO, "Agent settings enabled for platform :: "+platform+" , Patch DB sync called. ");
					ApiFactoryProvider.getPatchDBAPI().updateDBSync();  
				}
			}else{
				// On MSP installs disabling Linux leaves the schedulers as they are.
				if(platform == PatchConstants.LINUX_PLATFORM && isEnable){
        			addOrUpdateLinuxSchedulers();
        		}
        		if(isEnable){
					actionLogger.log(Level.INFO, "Agent settings enabled for platform :: "+platform+" , Patch DB sync called. ");
                    ApiFactoryProvider.getPatchDBAPI().updateDBSync();      
        		}
            		
			}
			// Runs on both paths so the cache and static lists match the saved flags or the MSP
			// defaults.
			getInstance().updateStaticVariables(null);
			}catch(Exception ex){
				logger.log(Level.SEVERE, " Exception while updating Linux Schedulers : "+ex);
			}
	}
	/**
	 * Sets the enabled state of the three Linux schedulers by name, the same names
	 * addOrUpdateLinuxSchedulers creates. A null status throws on unboxing, and that is caught and
	 * logged like any scheduler failure.
	 */
	public void updateLinuxSchedulers(Boolean status)
	{
		try
		{
			Properties enableXMLSchedulerProp = new Properties();
			enableXMLSchedulerProp.setProperty("workEngineId", "PatchManagement");
			enableXMLSchedulerProp.setProperty("workflowName", "LinuxProductXMLGeneration");
			enableXMLSchedulerProp.setProperty("schedulerName", "LinuxProductXMLGeneration");
			// Each state change is separate, so a failure on the first scheduler skips the other
			// two.
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(status.booleanValue(), "LinuxProductXMLGeneration");
			
			Properties enableDepSchedulerProp = new Properties();
			enableDepSchedulerProp.setProperty("workEngineId", "PatchManagement");
			enableDepSchedulerProp.setProperty("workflowName", "DependencyDownload");
			enableDepSchedulerProp.setProperty("schedulerName", "DependencyDownload");
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(status.booleanValue(), "DependencyDownload");
			
			Properties enableOfflineSchedulerProp = new Properties();
			enableOfflineSchedulerProp.setProperty("workEngineId", "PatchManagement");
			enableOfflineSchedulerProp.setProperty("workflowName", "LinuxOfflineMetaTask");
			enableOfflineSchedulerProp.setProperty("schedulerName", "LinuxOfflineMetaTask");
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(status.booleanValue(), "LinuxOfflineMetaTask");
			
			
		}catch(Exception ex){
			logger.log(Level.SEVERE, " Exception while updating Linux Schedulers : "+ex);
		}
	}
	
	/**
	 * Creates the three Linux schedulers and enables each right after it is created: offline
	 * metadata every 6 hours, product XML generation every 10 minutes and dependency download
	 * every 10 minutes, all skipping missed runs. A failure stops the remaining schedulers.
	 */
	public void addOrUpdateLinuxSchedulers()
	{
		try
		{
			
			// A new map is made for each scheduler so no key carries over from the previous one.
			HashMap schedulerProps = new HashMap();
			//Linux Offline Metadata
			schedulerProps.put("workEngineId", "PatchManagement");
			schedulerProps.put("operationType", String.valueOf(5));
			schedulerProps.put("workflowName", "LinusOfflineMetaTask");
			schedulerProps.put("schedulerName", "LinuxOfflineMetaTask");
			schedulerProps.put("taskName", "LinuxOfflineMetaTask");
			schedulerProps.put("className", "com.adventnet.sym.server.patch.task.LinuxOfflineMetaTask");
			schedulerProps.put("description", "scheduled to execute every 6 hours");
			schedulerProps.put("schType", "Hourly");
			// timePeriod and unitOfTime together set the interval: "6" with "hours" here, and "10"
			// with "minutes" for the two below.
			schedulerProps.put("timePeriod", "6");
			schedulerProps.put("unitOfTime", "hours");
			schedulerProps.put("skip_missed_schedule", "true");
			ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
			// The scheduler names passed here are the same ones updateLinuxSchedulers toggles.
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE.booleanValue(), "LinuxOfflineMetaTask");
			
			//Linux Product XML Generation
			schedulerProps = new HashMap();
			schedulerProps.put("workEngineId", "PatchManagement");
			schedulerProps.put("operationType", String.valueOf(5));
			schedulerProps.put("workflowName", "LinuxProductXMLGenerationTask");
			schedulerProps.put("schedulerName", "LinuxProductXMLGeneration");
			schedulerProps.put("taskName", "LinuxProductXMLGeneration");
			schedulerProps.put("className", "com.adventnet.sym.server.patch.task.LinuxProductXMLGenerationTask");
			schedulerProps.put("description", "scheduled to execute every 10 minutes");
			schedulerProps.put("schType", "Hourly");
			schedulerProps.put("timePeriod", "10");
			schedulerProps.put("unitOfTime", "minutes");
			schedulerProps.put("skip_missed_schedule", "true");
			ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE.booleanValue(), "LinuxProductXMLGeneration");
			
			
			
			//Dependency Download
			schedulerProps = new HashMap();
			schedulerProps.put("workEngineId", "PatchManagement");
			schedulerProps.put("operationType", String.valueOf(5));
			schedulerProps.put("workflowName", "DependencyDownloadTask");
			schedulerProps.put("schedulerName", "DependencyDownload");
			schedulerProps.put("taskName", "DependencyDownload");
			schedulerProps.put("className", "com.adventnet.sym.server.patch.task.DependencyDownloadTask");
			schedulerProps.put("description", "scheduled to execute every 10 minutes");
			schedulerProps.put("schType", "Hourly");
			schedulerProps.put("timePeriod", "10");
			schedulerProps.put("unitOfTime", "minutes");
			schedulerProps.put("skip_missed_schedule", "true");
			ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE.booleanValue(), "DependencyDownload");
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Raw settings DataObject for callers that need the row itself, or null if the read throws.
	 */
	public DataObject getPatchDataBaseSettingDO(){
		DataObject dobj = null;
		try {
			Criteria criteria = null;
			Persistence persistence = SyMUtil.getPersistence();
			dobj = persistence.get("PatchDBSettings", criteria);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return dobj;
	}

	/**
	 * True when any LinuxAgentSettings row has IS_LINUX_ENABLED = 1. The thread-local customer
	 * filter is switched to skip only when it was "false", and restored in finally only when this
	 * method changed it, so a null or "true" value is left alone. Query errors are logged and
	 * return false.
	 */
	public static boolean isLinuxEnabled() throws Exception {
	    boolean isEnabled = Boolean.FALSE;
	    // The prior value is read first so the finally block can tell whether this call owns the
	    // change.
	    String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
	    boolean flagSet = false;
	    try {
		// Skipping the filter makes the lookup span all customers, not just the one in the thread
		// context.
		if (skipCustomerFilter != null && skipCustomerFilter.equals("false")) {
		    CustomerInfoThreadLocal.setSkipCustomerFilter("true");
		    flagSet = true;
		}
		final Column col = Column.getColumn("LinuxAgentSettings", "IS_LINUX_ENABLED");
		Criteria criteria = new Criteria(col, Integer.valueOf(1), QueryConstants.EQUAL);
		final DataObject settingsDO = DataAccess.get("LinuxAgentSettings", criteria);
		// An empty result, with no enabled row, keeps the false default.
		if (!settingsDO.isEmpty()) {
		    isEnabled = Boolean.TRUE;
		}
	    } catch (Exception ex) {
		logger.log(Level.SEVERE, " Exception while getting isLinuxEnabled  : " + ex);
	    } finally{
	    	// Restoring only when flagSet is true stops this method from clearing a skip that the
	    	// caller set.
	    	if(flagSet) {
	    		CustomerInfoThreadLocal.setSkipCustomerFilter("false");
	    	}
	    }
	    return isEnabled;
	}

	/**
	 * Same pattern as isLinuxEnabled, applied to MacAgentSettings.IS_MAC_ENABLED, including the
	 * temporary customer-filter skip and the false result on errors.
	 */
	public static boolean isMacEnabled() throws Exception {
	    boolean isEnabled = Boolean.FALSE;
	    String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
	    boolean flagSet = false;
	    try {
		if (skipCustomerFilter != null && skipCustomerFilter.equals("false")) {
		    CustomerInfoThreadLocal.setSkipCustomerFilter("true");
		    flagSet = true;
		}
		final Column col = Column.getColumn("MacAgentSettings", "IS_MAC_ENABLED");
		Criteria criteria = new Criteria(col, Integer.valueOf(1), QueryConstants.EQUAL);
		final DataObject settingsDO = DataAccess.get("MacAgentSettings", criteria);
		if (!settingsDO.isEmpty()) {
		    isEnabled = Boolean.TRUE;
		}
	    } catch (Exception ex) {
		logger.log(Level.SEVERE, " Exception while getting isMacEnabled  : " + ex);
	    } finally{
	    	if(flagSet) {
	    		CustomerInfoThreadLocal.setSkipCustomerFilter("false");
	    	}
	    }
	    return isEnabled;
	}
}
