package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.WebServerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.apache.struts.action.DynaActionForm;

public class ConfigurationUtil {

	private static Logger out = Logger.getLogger("ConfigLogger");

	public List searchedList(List groupList,String searchCriteria)
	{
		List tempDynamicGroupList = new ArrayList();
		String names="";
		try{
			// A null or empty criteria returns groupList unchanged. Each entry must be a Hashtable
			// with a String "name"; otherwise the exception is logged and the unfiltered list is
			// returned.
			if(searchCriteria != null && !searchCriteria.equals("")){
				for(int i=0 ;i<groupList.size();i++){
					names=(String)((Hashtable)groupList.get(i)).get("name");
					if(names.toLowerCase().indexOf(searchCriteria) != -1){
						tempDynamicGroupList.add(groupList.get(i));
					}
				}
				// groupList is reassigned only after the loop finishes, so a failure partway
				// through still returns the original list rather than a partial one.
				groupList = tempDynamicGroupList;
			}
		}catch(Exception e){
			out.log(Level.WARNING,"Exception in searchedList....",e);
		}
		return groupList;
	}


	/**
	 * Command 8 returns the ApplyNowConfig table and 9 returns ApplyNowPatchConfig. Any other
	 * value gets an empty Hashtable.
	 */
	public Hashtable getApplyNowParams(int reqCommand){
		HashMap applyNowParams =  (HashMap) ApiFactory.getCacheAccessAPI().getCache("APPLY_NOW_CONFIG_PRAMAS",2);
		Hashtable applyNowHash = new Hashtable();
		// On a cache miss, ConfigHandler fills the cache first and the cache is then read again.
		// Callers therefore never trigger the load themselves.
		if(applyNowParams == null ){
			ConfigHandler confHandler = new ConfigHandler();
			confHandler.setApplyNowConfigParams();
			applyNowParams =  (HashMap) ApiFactory.getCacheAccessAPI().getCache("APPLY_NOW_CONFIG_PRAMAS",2);
		}
		if(reqCommand == 8){
			applyNowHash = (Hashtable)applyNowParams.get("ApplyNowConfig");
		}
		if(reqCommand == 9){
			applyNowHash = (Hashtable)applyNowParams.get("ApplyNowPatchConfig");
		}
		return applyNowHash;
	}

	public String getConfigRepositoryBaseDir(){
		String baseDir = "";
		try{
			Properties webServerProps = WebServerUtil.getWebServerSettings();
			// Forward slashes become backslashes. Example: "a/b/c" becomes "a\b\c". If the
			// property is absent or the lookup fails, an empty string is returned.
			baseDir = webServerProps.getProperty("configrepository.loc").replace("/", "\\");

		}catch(Exception e){
			out.log(Level.WARNING, "Exception while getting webserver properties.. ",e);

		}
		return baseDir;
	}

	public String getFileFolderAbsaluteDir(Long customerId,String lable,int uniqueID){
		try{
			String baseDir  = DCMetaDataUtil.getInstance().getDCTempDirectory(customerId);
			// Example: base "T", label "sw", id 5 gives "T/sw/5" with no trailing separator. The
			// server.home fallback below does end with one.
			String swDir = baseDir+File.separator+lable+File.separator+uniqueID;
			return swDir;
		}catch(Exception e){
			out.log(Level.WARNING, "Exception while getFileFolderAbsaluteDir() .. ",e);
			return System.getProperty("server.home")+File.separator+lable+File.separator+uniqueID+File.separator;

		}

	}

	public String getWirelessConfigTmpDirectory(Long customerId,String uniqueName){
		try{
			String baseDir  = DCMetaDataUtil.getInstance().getDCTempDirectory(customerId);
			String wirelessDir = baseDir+File.separator+"wificonfig"+File.separator+uniqueName+File.separator;
			return wirelessDir;

		}catch(Exception e){
			out.log(Level.WARNING, "Exception while getWirelessTempDirectory() : {0}",e);
			return System.getProperty("server.home")+File.separator+"wificonfig"+File.separator+uniqueName+File.separator;

		}

	}

	public String getWirelessConfigTemplateDirectory(){
		try{
			String  baseDir  = ApiFactory.getFileAccessAPI().getCanonicalPath(System.getProperty("server.home"));
			String templateDir = baseDir+File.separator+"conf"+File.separator+"DesktopCentral"+File.separator+"configurations"+File.separator+"wifi-config-templates"+File.separator;
			return templateDir;

		}catch(Exception e){
			out.log(Level.WARNING, "Exception while getWirelessTemplatesFolder() : {0}",e);
			return System.getProperty("server.home")+File.separator+"conf"+File.separator+"DesktopCentral"+File.separator+"configurations"+File.separator+"wifi-config-templates"+File.separator;

		}

	}

	public String getWirelessConfigCollectionDirectory(Long customerID,Long collectionID,Long configDataID,Long configDataItemID){
		String  wifiDir  = DCMetaDataUtil.getInstance().getCollnDirFullPath(customerID,collectionID)+
		File.separator + collectionID+File.separator
		+configDataID+
		File.separator+configDataItemID+File.separator;

		return wifiDir;

	}

	public String getFileFolderAbsaluteDir(Long customerId,String uniqueName){
		try{
			String baseDir  = DCMetaDataUtil.getInstance().getDCTempDirectory(customerId);
			String swDir = baseDir+File.separator+uniqueName+File.separator;
			return swDir;
		}catch(Exception e){
			out.log(Level.WARNING, "Exception while getFileFolderAbsaluteDir() .11. ",e);
			return System.getProperty("server.home")+File.separator+uniqueName+File.separator;
		}

	}

	public String getFileFolderRelativeDir(Long customerId,String lable,int uniqueID){
		// This path is relative to the customer id. Example: customer 3, label "sw", id 5 gives
		// "3/sw/5".
		String swDir = customerId+File.separator+lable+File.separator+uniqueID;
		return swDir;
	}

	public String getFileFolderConfigRepAbsoluteDir(Long customerId,Long collectionID,Long configDataID,Long configDataItemID){
		String swDir =  DCMetaDataUtil.getInstance().getClientDataRepocitoryDirAbsolute(customerId)+File.separator+"cfg"+
		File.separator+"ffconfig"+File.separator+collectionID+
		File.separator+configDataID+File.separator
		+configDataItemID+File.separator;
		return swDir;
	}


	public String getFileFolderConfigRepRelativeDir(Long collectionID,Long configDataID,Long configDataItemID){
		DCMetaDataUtil.getInstance();
		// This overload always uses the fixed "server-data" root and never a per-customer
		// repository name.
		String swDir =  "server-data"+File.separator+"cfg"+
		File.separator+"ffconfig"+File.separator+collectionID+
		File.separator+configDataID+File.separator
		+configDataItemID+File.separator;
		return swDir;
	}

	public String getFileFolderConfigRepRelativeDir(Long customerId,Long collectionID,Long configDataID,Long configDataItemID){
		String swDir =  DCMetaDataUtil.getInstance().getClientDataRepocitoryName(customerId)+File.separator+"cfg"+
		File.separator+"ffconfig"+File.separator+collectionID+
		File.separator+configDataID+File.separator
		+configDataItemID+File.separator;
		return swDir;
	}

	public String getFileFolderConfigRepAbsoluteDir(Long customerId,Long collectionID){
		String swDir =  DCMetaDataUtil.getInstance().getClientDataRepocitoryDirAbsolute(customerId)+File.separator+"cfg"+
		File.separator+"ffconfig"+File.separator+collectionID;
		return swDir;
	}

	public String getFileFolderConfigRepAbsoluteDir(Long collectionID){
		String swDir =  DCMetaDataUtil.getInstance().getClientDataRepocitoryDirAbsolute()+File.separator+"cfg"+
		File.separator+"ffconfig"+File.separator+collectionID;
		return swDir;
	}

	public String getConfigDataCollectionDirectory(Long customerID,Long collectionID,Long configDataID) throws Exception{

		return ( DCMetaDataUtil.getInstance().getCollnDirFullPath(customerID,collectionID)+
		File.separator+configDataID+
		File.separator);
	}

	public String getConfigDataCollectionDirectory(Long collectionID,Long configDataID) throws Exception{

		return ( DCMetaDataUtil.getInstance().getCollnDirFullPath(collectionID)+
		File.separator+configDataID+
		File.separator);
	}


	public String getCollectionContextName(){
		return "configrep";
	}

	public void getFFSrcDetailsList(DataObject configDO, HttpServletRequest request) throws DataAccessException{

		ArrayList dcFFConfigSrcList = new ArrayList();
		Row row;
		int action,operationType;
		Criteria criteria1;
		Iterator iterator = configDO.getRows("DCFileFolderConfig");
		while(iterator.hasNext()){
			row =(Row) iterator.next();
			action = (Integer) row.get("ACTION");
			operationType = (Integer) row.get("OPERATION");
			if(action == 1 && operationType == 12){
				//get DCFFConfigSrcDetails
				criteria1 = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "CONFIG_DATA_ITEM_ID"),row.get("CONFIG_DATA_ITEM_ID"),0);
				// dcFFConfigSrcList is replaced rather than appended to, so when several rows
				// match, only the source files of the last matching row reach the request.
				dcFFConfigSrcList = getInstance().getDCFFConfigsrcList(configDO,criteria1);
			}

		}

		// srcFileListExist is always set, true or false, so the page can branch on it even when no
		// source files were found.
		if(dcFFConfigSrcList.size() >0){
			request.setAttribute("srcFileList",dcFFConfigSrcList);
			request.setAttribute("srcFileListExist",true);
		}else{
			request.setAttribute("srcFileListExist",false);
		}

	}

	public ArrayList getDCFFConfigsrcList(DataObject dataObject, Criteria criteria1) throws DataAccessException {

		ArrayList dcFFConfigRowList = new ArrayList();
		Row dcFFConfigSrcDetailsRow;
		Iterator iterator = dataObject.getRows("DCFFConfigSrcDetails",criteria1);
		while(iterator.hasNext()){
			dcFFConfigSrcDetailsRow =(Row) iterator.next();

			HashMap fileHash  = new HashMap();
			// Only the file name part of the stored path reaches the page, alongside its FILE_ID.
			String completePath = DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+dcFFConfigSrcDetailsRow.get("HTTP_FILE_PATH");
			String fileName = ApiFactory.getFileAccessAPI().getFileName(completePath);
			fileHash.put("fileName", fileName);
			fileHash.put("fileId", dcFFConfigSrcDetailsRow.get("FILE_ID"));
			dcFFConfigRowList.add(fileHash);
		}
		return dcFFConfigRowList;
	}

	public ArrayList getDCFFConfigRowList(DataObject dataObject,Criteria criteria) throws DataAccessException   {

		ArrayList dcFFConfigRowList = new ArrayList();
		Row dcFFConfigSrcDetailsRow;
		Iterator iterator = dataObject.getRows("DCFFConfigSrcDetails",criteria);
		while(iterator.hasNext()){
			dcFFConfigSrcDetailsRow =(Row) iterator.next();
			dcFFConfigRowList.add(dcFFConfigSrcDetailsRow);

		}

		return dcFFConfigRowList;
	}

	public DataObject getDCFFConfigRowListFromDB(DataObject dataObject,Criteria criteria,Object configDataItemID) throws DataAccessException{
			SelectQuery query = (SelectQuery)new SelectQueryImpl(new Table("DCFileFolderConfig"));
			query.addSelectColumn(Column.getColumn(null, "*"));

			Join join= new Join("DCFileFolderConfig","DCFFConfigSrcDetails",new String[]{"CONFIG_DATA_ITEM_ID"},new String[]{"CONFIG_DATA_ITEM_ID"},2);
			query.addJoin(join);

			query.setCriteria(criteria);
			DataObject filsDO = SyMUtil.getPersistence().get(query);

			Row dcFFConfigSrcDetailsRow;
			Iterator iterator = filsDO.getRows("DCFFConfigSrcDetails");
			while(iterator.hasNext()){
				dcFFConfigSrcDetailsRow =(Row) iterator.next();
				// These rows are the fetched rows themselves, not copies. They are re-keyed to the
				// new configDataItemID before being added, so they keep their original FILE_ID.
				dcFFConfigSrcDetailsRow.set("CONFIG_DATA_ITEM_ID", configDataItemID);
				dataObject.addRow(dcFFConfigSrcDetailsRow);
			}
		return dataObject;

	}

	public DataObject getDCFFConfigRowListFromDBCloneConfig(DataObject dataObject,Criteria criteria,Object configDataItemID) throws DataAccessException{
		try{
		SelectQuery query = (SelectQuery)new SelectQueryImpl(new Table("DCFileFolderConfig"));
		query.addSelectColumn(Column.getColumn(null, "*"));

		Join join= new Join("DCFileFolderConfig","DCFFConfigSrcDetails",new String[]{"CONFIG_DATA_ITEM_ID"},new String[]{"CONFIG_DATA_ITEM_ID"},2);
		query.addJoin(join);

		query.setCriteria(criteria);
		DataObject filsDO = SyMUtil.getPersistence().get(query);

		Row dcFFConfigSrcDetailsRow;
		Row newDcFFConfigSrcDetailsRow;
		
		Iterator iterator = filsDO.getRows("DCFFConfigSrcDetails");
		while(iterator.hasNext()){
			dcFFConfigSrcDetailsRow =(Row) iterator.next();
			newDcFFConfigSrcDetailsRow = new Row("DCFFConfigSrcDetails");
			// FILE_ID is skipped by copyColumns, so the cloned row gets its own key when added and
			// does not collide with the source row it was copied from.
			copyColumns(dcFFConfigSrcDetailsRow,newDcFFConfigSrcDetailsRow);
			newDcFFConfigSrcDetailsRow.set("CONFIG_DATA_ITEM_ID", configDataItemID);
			dataObject.addRow(newDcFFConfigSrcDetailsRow);
		}
		}catch(DataAccessException e){
			throw new DataAccessException(e);
		}catch(Exception e){
			
		}
	return dataObject;

	}

	/**
	 * Copies every column except FILE_ID. Example: a row with FILE_ID, CONFIG_DATA_ITEM_ID and
	 * HTTP_FILE_PATH copies only the last two.
	 */
	private void copyColumns(Row srcRow,Row desnRow){
		Iterator itr = srcRow.getColumns().iterator();
		while(itr.hasNext()){
			String columnName = (String) itr.next();
			if(!columnName.equalsIgnoreCase("FILE_ID")){
				desnRow.set(columnName, srcRow.get(columnName));
			}
		
		}
		
	}
	/**
	 * Only the files on disk are deleted; the DCFFConfigSrcDetails rows are left in place. Any
	 * exception is logged and the remaining deletions are abandoned.
	 */
	public void removeUnusedFiles(Long configDataItemID,ArrayList removedFilesIdList){
		try{
			Criteria criteria1 = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "CONFIG_DATA_ITEM_ID"),configDataItemID,0);
			// Operator 8 matches FILE_ID against every id in the array, so all removed files are
			// handled in one query.
			Criteria criteria2 = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "FILE_ID"),removedFilesIdList.toArray(),8);
			Criteria criteria = criteria1.and(criteria2);
			DataObject filsDO = SyMUtil.getPersistence().get("DCFFConfigSrcDetails", criteria);

			Row dcFFConfigSrcDetailsRow;

			Iterator iterator = filsDO.getRows("DCFFConfigSrcDetails",criteria);
			while(iterator.hasNext()){
				dcFFConfigSrcDetailsRow =(Row) iterator.next();
				// HTTP_FILE_PATH is stored relative to the client data parent directory. It has to
				// be joined to that directory before it can be deleted.
				String completePath = DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+dcFFConfigSrcDetailsRow.get("HTTP_FILE_PATH");
				ApiFactory.getFileAccessAPI().deleteFile(completePath);
			}

		}catch(Exception ex){
			out.log(Level.WARNING, "Exception while deleting removeUnuserFiles status...",ex);
		}
	}




	// get supported platform types

	public  static void getOsPlatFormDetails(HttpServletRequest request){



		try{
			List osList = new ArrayList();
			List osIds=new ArrayList();
			SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("Collection"));

			query.addSelectColumn(Column.getColumn(null,"*"));

			Join  joinOsPlatform = new Join("Collection","OSPlatformType",new String[] {"PLATFORM_ID"},new String[] {"OS_PLATFORM_ID"},2);
			query.addJoin(joinOsPlatform);

			DataObject apdDO = SyMUtil.getPersistence().get(query);
			// Only platforms reached through the Collection join are listed. The OS name and id
			// lists stay index-aligned because both are appended together.
			if (!apdDO.isEmpty())
			{
				Iterator itr = apdDO.getRows("OSPlatformType");
				Row osplatRow;
				while(itr.hasNext())
				{
					osplatRow=(Row) itr.next();
					String os_platform=(String) osplatRow.get("OS_PLATFORM_NAME");
					int os_platform_id=(Integer) osplatRow.get("OS_PLATFORM_ID");
					osList.add(os_platform);
					osIds.add(os_platform_id);
				}
			}
			int osListSize = 0;

			if (osList!=null){osListSize = osList.size();}

			request.setAttribute("OS_PLATFORM_LIST_SIZE", osListSize);
			request.setAttribute("OS_ID_LIST",osIds);
			request.setAttribute("OS_PLATFORM_LIST", osList);

		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	public static void addConfigExtnDetails(long collectionID,long templateID,int cloneType,boolean isDeployImmedialtely, int targetCount)
	{
		try{
		out.log(Level.INFO, "Inside addConfigExtnDetails method...");
		Criteria criteria1 = new Criteria(
				Column.getColumn("CollectionExtn", "COLLECTION_ID"), collectionID, 0);

		Row collnRow;

		DataObject collnDO = DataAccess.get("CollectionExtn", criteria1);
		if(collnDO.isEmpty()){
			collnRow = new Row("CollectionExtn");
			collnRow.set("COLLECTION_ID", collectionID);
			// A value of -1 for templateID or cloneType and 0 for targetCount mean "leave unset".
			// isDeployImmediately is written only when true, so this method never clears an
			// earlier true.
			if (templateID!= -1){
				collnRow.set("TEMPLATE_TYPE",templateID);
			}
			if (cloneType!= -1){
				collnRow.set("CLONED_CONFIG_TYPE",cloneType);
			}
			if(isDeployImmedialtely){
				collnRow.set("IS_DEPLOY_IMMEDIATELY", isDeployImmedialtely);
			}
			if (targetCount!= 0){
				collnRow.set("DEPLOY_IMMEDIATE_TARGET_COUNT",targetCount);
			}
			collnDO.addRow(collnRow);
			DataAccess.add(collnDO);
		}else{
			// An existing CollectionExtn row is updated in place, and only the fields passed with
			// meaningful values change.
			collnRow = collnDO.getFirstRow("CollectionExtn");
			if (templateID!= -1){
				collnRow.set("TEMPLATE_TYPE",templateID);
			}
			if (cloneType!= -1){
				collnRow.set("CLONED_CONFIG_TYPE",cloneType);
			}
			if(isDeployImmedialtely){
				collnRow.set("IS_DEPLOY_IMMEDIATELY", isDeployImmedialtely);
			}
			if (targetCount!= 0){
				collnRow.set("DEPLOY_IMMEDIATE_TARGET_COUNT",targetCount);
			}

			collnDO.updateRow(collnRow);
			DataAccess.update(collnDO);
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public DynaActionForm setNotificationSettinginForm(DynaActionForm multipleConfigForm, Long collectionID, Long userId) {
		try {
			// Setting the Notification Settings
			DataObject configNotifyDO = AlertsUtil.getAlertSettingDO("config-alert", collectionID);
			String email = "";
			// When alert settings exist, they fill the form and notification is marked enabled.
			// Otherwise the form falls back to the user's contact email with notification
			// disabled.
			if (configNotifyDO.size("AlertSettings") > 0) {
				Row r = configNotifyDO.getRow("AlertSettings");
				multipleConfigForm.set("EMAIL", r.get("EMAIL_ADDR"));
				multipleConfigForm.set("EMAIL_DURATION", r.get("PERIODIC_TIME"));
				multipleConfigForm.set("EMAIL_ENABLED_DAYS", r.get("ENABLED_DAYS"));
				multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", true);
				out.log(Level.FINEST, "Notification is configurred for " + " collectionID : "+collectionID );
			} else {
				multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", false);
				if (userId != null) {
					Properties contactInfoProp = DCCoreUserHandler.getContactInfoProp(userId);
					email = contactInfoProp.getProperty("EMAIL_ID");
					// This write repeats the one just above, so EMAIL always ends up holding
					// whatever email has here: the contact address, an empty string when userId is
					// null, or whatever getProperty returned for a missing key.
					if (email != null && !email.isEmpty()) {
						multipleConfigForm.set("EMAIL", email);
					}
				}
				multipleConfigForm.set("EMAIL", email);
				out.log(Level.FINEST, "Notification is not configurred for " + "collectionID : "+collectionID );
			}			
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return multipleConfigForm;
	}
	
	public Properties constructConfigPropsWithoutFormBean(DynaActionForm multipleConfigForm, DynaActionForm[] validationLogicForms, HttpServletRequest request) throws Exception{
		Boolean isTargetBsedConfig = true;
		Boolean isModify = false;
		multipleConfigForm.set("IsTargetBasedConfig", isTargetBsedConfig);
		multipleConfigForm.set("VALIDATION_LOGIC", validationLogicForms);
		// The count is stored as 0 unless there is more than one validation form. Example: 1 form
		// gives 0, and 3 forms give 3.
		multipleConfigForm.set("VALIDATION_LOGIC_COUNT", ((validationLogicForms.length>1)?validationLogicForms.length:0));
		
		// constructConfigProps reads these request and session values, so they must be set before
		// it is called. The fixed login name marks the config as system-created.
		request.setAttribute("state","2");
		request.setAttribute("loginName", "DC-SYSTEM-USER");
		request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
		request.getSession().setAttribute("USER_ID", SyMUtil.getInstance().getLoggedInUserID());

		Properties collProps = constructConfigProps(request, multipleConfigForm, isModify);
		return collProps;
	}
	
	public Properties persistConfigWithoutFormBean(Properties collnProps)throws Exception{
		ConfigRequestHandler crh = new ConfigRequestHandler();
		
		// Request type 2 persists a new configuration. The modify path below uses type 4 instead.
		collnProps = crh.handleRequest(2, collnProps);
		return collnProps;
	}
	
	public Properties persistModifiedConfigWithoutFormBean(Long collectionId, DynaActionForm multipleConfigForm, DynaActionForm[] validationLogicForms, HttpServletRequest request) throws Exception{
		Boolean isTargetBsedConfig = true;
		Boolean isModify = true;
		multipleConfigForm.set("IsTargetBasedConfig", isTargetBsedConfig);
		multipleConfigForm.set("VALIDATION_LOGIC", validationLogicForms);
		multipleConfigForm.set("VALIDATION_LOGIC_COUNT", ((validationLogicForms.length>1)?validationLogicForms.length:0));

		request.setAttribute("state","2");
		request.setAttribute("loginName", "DC-SYSTEM-USER");
		request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
		request.getSession().setAttribute("USER_ID", SyMUtil.getInstance().getLoggedInUserID());

		Properties collProps = constructConfigProps(request, multipleConfigForm, isModify);
		// The collection id, an unchanged-target flag and the current time are added after
		// construction because the modify request (type 4) expects them in collProps.
		collProps.put("collectionId", collectionId);
		collProps.put("targetChanged", false);
		collProps.put("time", SyMUtil.getCurrentTime());

		ConfigRequestHandler crh = new ConfigRequestHandler();
		collProps = crh.handleRequest(4, collProps);
		
		return collProps;
	}
}
