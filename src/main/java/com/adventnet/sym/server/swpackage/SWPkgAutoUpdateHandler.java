/*
 * Keeps per-software auto-update settings in the AutoUpdateEnabledSW table and uses them to pick
 * upgraded template patches whose software is enabled. It joins those patch ids into one
 * comma-separated list and hands it to an asynchronous package creation task. After a new package
 * exists, checkAndAutoUpgradeInGroups walks from the latest patch to the older patches it
 * supersedes, then to the packages built from them and the custom groups those packages were
 * published to. It republishes each such group with the old package ids swapped for the new one.
 * Most methods catch exceptions, log them and return a default value instead of throwing.
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.swpackage.task.PackageCreationTask;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SWPkgAutoUpdateHandler implements SDConstants
{
	private String className=SWPkgAutoUpdateHandler.class.getCanonicalName();
	private static Logger logger = Logger.getLogger("SWAutoUpdateLogger");
	public static  SWPkgAutoUpdateHandler handler = null;	
	/**
	 * Lazily creates the one shared instance, and is synchronized so concurrent first calls get
	 * the same object. The public field can also be read directly, where it is still null before
	 * the first call.
	 */
	public static synchronized SWPkgAutoUpdateHandler getInstance(){
		if(handler==null){
			handler =new SWPkgAutoUpdateHandler();
		}
		return handler;
	}

	/**
	 * To get the software id list for AutoEnabled Software
	 */
	public ArrayList getAutoUpdateEnabledSW(){
		ArrayList autoUpdateEnabledSWList = new ArrayList();
		try{
			// A null criteria reads every row of the table, so the list holds the SOFTWARE_ID of
			// each enabled software, or is empty when none are enabled or the read fails.
			DataObject settingsDO = SyMUtil.getPersistence().get("AutoUpdateEnabledSW", (Criteria) null);
			if(!settingsDO.isEmpty()){
				Iterator itr = settingsDO.getRows("AutoUpdateEnabledSW");
				while(itr.hasNext()){
					Row swRow = (Row)itr.next();
					autoUpdateEnabledSWList.add(swRow.get("SOFTWARE_ID"));
				}
			}
		}
		catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in getting the AutoUpdate enabled Software values",ex);
		}
		return autoUpdateEnabledSWList;
	}

	/**
	 * To get the upgraded template patch ids whose software has AutoUpdate enabled
	 * @return
	 */
	public ArrayList getAutoCreationPkgList(){
		ArrayList autoCreationPkgList = new ArrayList();
		try{
			// Membership is tested with contains, which relies on equals between the stored
			// SOFTWARE_ID values and the Long returned by getSoftwareIdForPatchId.
			ArrayList softwareList = getAutoUpdateEnabledSW();
			logger.log(Level.INFO , "Software list that are enabled for Auto Updation :"+softwareList);

			ArrayList upgradedPkgList = SWPackageUtil.getInstance().getUpgradeTemplatePkgList();
			logger.log(Level.INFO,"Upgraded Template packages list :"+upgradedPkgList);
			for(int i =0;i<upgradedPkgList.size();i++){
				Long patchId = (Long)upgradedPkgList.get(i);
				// A patch with no PatchToSoftwareRel row maps to -1 and so is skipped unless -1
				// appears among the enabled ids.
				Long softwareID = getSoftwareIdForPatchId(patchId);
				if(softwareList.contains(softwareID)){
					// Ids are kept as strings because autoCreateTemplatePkg concatenates them, and
					// duplicates are dropped. Example: upgraded list [101, 102, 101], where 101
					// maps to enabled software 5 and 102 to disabled software 6, gives ["101"].
					String patchIdStr = patchId.toString();
					if(!autoCreationPkgList.contains(patchIdStr)){
						autoCreationPkgList.add(patchId.toString());	
					}
				}
			}
			logger.log(Level.INFO , "Patch id's that are applicable for the Auto Upgradation list :"+autoCreationPkgList);
		}catch(Exception ex){
			logger.log(Level.WARNING, "Exception occured in getting AutoCreation Pkg List",ex);
		}
		return autoCreationPkgList;
	}

	/**
	 * @param patchId
	 * @return software id of the patch, or -1 if none is found
	 */
	public Long getSoftwareIdForPatchId(Long patchId){
		// The -1 default is returned both when no mapping exists and when the lookup throws.
		Long softwareId = -1L;
		try{
			Criteria cri = new Criteria(Column.getColumn("PatchToSoftwareRel","PATCHID"),patchId,QueryConstants.EQUAL);
			DataObject patchDO = SyMUtil.getPersistence().get("PatchToSoftwareRel", cri);
			if(!patchDO.isEmpty()){
				// Only the first matching row is read, so if a patch maps to several software ids
				// just one of them is returned.
				Row patchRow = patchDO.getRow("PatchToSoftwareRel");
				softwareId = (Long)patchRow.get("SOFTWARE_ID");
			}

		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in getting the SoftwareId For PatchId",ex);
		}
		return softwareId;
	}


	/** To check whether the Software has AutoUpdate enabled
	 * @param softwareId
	 * @return
	 */
	public boolean isSWEnabledForUpdate(Long softwareId){
		boolean isEnabled = false ;
		try{
			// Existence check only: any row for the id means enabled, and a failed lookup reports
			// false.
			Criteria cri = new Criteria(Column.getColumn("AutoUpdateEnabledSW","SOFTWARE_ID"),softwareId,QueryConstants.EQUAL);
			DataObject swDO = SyMUtil.getPersistence().get("AutoUpdateEnabledSW", cri);
			if(!swDO.isEmpty()){
				isEnabled = true;
			}
		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in the method isSWEnabledForUpdate",ex);
		}
		return isEnabled;
	}
	/**
	 * This method is to save the auto update details for the Software.
	 * @param softwareID
	 * @param props
	 */
	public void addorupdateAutoEnablingSW(Long softwareID,Properties props)
	{
		try{
			logger.log(Level.FINE, "Add or Updating the Status of the Auto update Enabled Software DO for SWID :: " + softwareID + " with Props :" + props);
			Column swIDColumn   = Column.getColumn("AutoUpdateEnabledSW", "SOFTWARE_ID");
			Criteria criteria   = new Criteria(swIDColumn,softwareID,QueryConstants.EQUAL);
			DataObject enableDO = SyMUtil.getPersistence().get("AutoUpdateEnabledSW",criteria);
			// No row yet for this software, so a new one is inserted. The props must then carry
			// "status", and "userID" and "addedTime" supply the creator columns.
			if(enableDO.isEmpty()){
				enableDO = SyMUtil.getPersistence().constructDataObject();
				Row enableRow =  new Row("AutoUpdateEnabledSW");
				enableRow.set("SOFTWARE_ID",softwareID);
				setAutoUpdateEnableRow(enableRow,props);
				enableDO.addRow(enableRow);
				SyMUtil.getPersistence().add(enableDO);
			}
			else{
				Row enableRow = enableDO.getRow("AutoUpdateEnabledSW");
				// keep the originally added user and time
				props.put("userID",enableRow.get("ADDED_USER_ID"));
				props.put("addedTime",enableRow.get("ADDED_TIME"));
				setAutoUpdateEnableRow(enableRow,props);
				enableDO.updateRow(enableRow);
				SyMUtil.getPersistence().update(enableDO);
			}
		}catch(Exception e){
			logger.log(Level.WARNING,"Exception in adding or updating AutoEnablingSW  :: " + softwareID,e);
		}
	}

	/**
	 * @param softwareID
	 * @return true if the entry was deleted
	 */
	public boolean deleteAutoEnablingSW(Long softwareID)
	{
		boolean isDeleted = false;
		try
		{
			// The same criteria drives both the existence check and the delete, so all rows for
			// this software id are removed.
			Criteria criteria   = new Criteria(Column.getColumn("AutoUpdateEnabledSW", "SOFTWARE_ID"),softwareID,QueryConstants.EQUAL);
			DataObject enableDO = SyMUtil.getPersistence().get("AutoUpdateEnabledSW",criteria);
			if(!enableDO.isEmpty())
			{
				SyMUtil.getPersistence().delete(criteria);
				isDeleted = true;
			}
			else
			{
				// A missing row is not an error: it only logs and returns false.
				logger.log(Level.WARNING,"No rows available for this softwareID :: " + softwareID);
			}
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Exception in deleting AutoEnablingSW :: " + softwareID,e);
			isDeleted = false;
		}
		return isDeleted;
	}

	/**
	 * @param enableRow
	 * @param props
	 */
	private void setAutoUpdateEnableRow(Row enableRow, Properties props){
		try{
			Long addedTime = (Long)props.get("addedTime");
			// LAST_UPDATED_TIME is stored as -1 when the caller supplies no "updatedTime".
			Long updatedTime = -1L;
			if(props.get("updatedTime") != null){
				updatedTime = (Long)props.get("updatedTime");
			}
			String remarks = null;
			// Defaults to the localized success message, replaced by a caller-supplied "remarks"
			// value when present.
			remarks = I18N.getMsg("dc.sd.package.autoupdate_enabled_successremarks");
			if(props.get("remarks") != null){
				remarks = (String)props.get("remarks");
			}
			// Unboxing throws if "status" is absent. That happens before any column is set, so the
			// row keeps whatever it already held and the caller still saves it.
			int updateStatus = (Integer)props.get("status");
			Long userID = (Long)props.get("userID");
			enableRow.set("ADDED_USER_ID",userID);
			enableRow.set("ADDED_TIME",addedTime);
			enableRow.set("LAST_UPDATED_TIME",updatedTime);
			enableRow.set("CURRENT_STATUS",updateStatus);
			enableRow.set("REMARKS",remarks);
		}catch(Exception e){
			logger.log(Level.WARNING,"Exception while enabling auto update",e);
		}
	}	

	/**
	 * 
	 * @param userID user id passed to the package creation task
	 */
	public void autoCreateTemplatePkg(Long userID){
		try{
			logger.log(Level.INFO, "Going to Auto Create Template Package");
			ArrayList templatePkgList = getAutoCreationPkgList();
			// Builds a comma-separated id string. Example: ["101", "205"] becomes "101,205", and
			// an empty list leaves the initial empty literal.
			String packageID = "";
			for(int i=0; i<templatePkgList.size(); i++){
				if (i == 0){
					packageID = (String)templatePkgList.get(i);
				}else{
					packageID = packageID + "," + templatePkgList.get(i);
				}
			}
			// The reference comparison holds here because packageID stays the same empty literal
			// only when the list is empty; otherwise it is a string built from a patch id.
			if (packageID != ""){
				Properties requestAttributes = new Properties();
				requestAttributes.put("USER_ID", userID);
				requestAttributes.put("PATCHID", packageID);
				// Falls back to customer 0 when no default customer is found.
				Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
				if(customerId == null){
					customerId = 0L;
				}

				Boolean is_AsynTask = true;
				requestAttributes.put("Is_AsynTask",is_AsynTask);
				requestAttributes.put("CUSTOMER_ID",customerId);	
				// A creation task already in progress means nothing is scheduled this time. Only
				// the earlier log shows that eligible packages existed.
				if(!PackageCreationTask.isInProgress())
				{
				logger.log(Level.INFO, "Auto Package Creation from templates invoked for package-ids :: {0}", packageID);
				HashMap<String,Object> taskInfoMap = new HashMap<>();
				taskInfoMap.put("taskName" , "CreatePackage");
				taskInfoMap.put("schedulerTime" , System.currentTimeMillis());
				requestAttributes.put("Is_fromAutoUpdate",true);
				// The flag is set before the asynchronous call so that an overlapping call in this
				// class sees the task as running.
				PackageCreationTask.setInProgress(true);
				// The task class is named by string and receives the request attributes, including
				// the comma-separated PATCHID list, USER_ID and CUSTOMER_ID.
				ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.swpackage.task.PackageCreationTask", taskInfoMap , requestAttributes);
				}
			}
			else{
				logger.log(Level.INFO, "No Latest Packages available for AutoUpdate");
			}
		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in auto updating the latest packages....",ex);
		}
	}

	/**
	 * @param softwareID
	 * @return 1 if a package exists for a superseded patch of the software, else 0
	 */
	public int getSoftwarePkgStatus(Long softwareID){	
		int status = 0;
		try{
			// Finds patches of this software that have a package (inner join on
			// SWPackageToPatchRel) and a SupersededByLatestPatch row with a non-null
			// SUPERSEDEDPATCHID. The null test on the left-joined table drops patches without such
			// a row, so the status is 1 only when some packaged patch of the software has been
			// superseded.
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchToSoftwareRel"));
			selectQuery.addJoin(new Join("PatchToSoftwareRel","SupersededByLatestPatch",new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("PatchToSoftwareRel","SWPackageToPatchRel",new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));

			Column col1 = Column.getColumn("PatchToSoftwareRel", "PATCHID");
			Column col2 = Column.getColumn("SWPackageToPatchRel", "PACKAGE_ID");
			Column col3 = Column.getColumn("SupersededByLatestPatch", "PATCHID");	
			Column col4 = Column.getColumn("SupersededByLatestPatch", "SUPERSEDEDPATCHID");	

			selectQuery.addSelectColumn(col1);
			selectQuery.addSelectColumn(col2);
			selectQuery.addSelectColumn(col3);
			selectQuery.addSelectColumn(col4);

			Criteria swdIdCrit = new Criteria(Column.getColumn("PatchToSoftwareRel","SOFTWARE_ID"),softwareID,QueryConstants.EQUAL);
			Criteria supersedCrit = new Criteria(Column.getColumn("SupersededByLatestPatch","SUPERSEDEDPATCHID"),null,QueryConstants.NOT_EQUAL);
			swdIdCrit=swdIdCrit.and(supersedCrit);
			selectQuery.setCriteria(swdIdCrit);

			DataObject supersedDO = SyMUtil.getPersistence().get(selectQuery);
			if(!supersedDO.isEmpty()){
				status =1;
			}	
		}catch(Exception ee){
			logger.log(Level.WARNING,"Exception occured in getting the getSoftwarePkgStatus....",ee);
		}
		return status;
	}

	/**
	 * @param softwareID
	 * @return package row of the highest patch id of the software, or null
	 */
	public Row getLatestPackage(Long softwareID){	
		Row pkgRow = null;
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchToSoftwareRel"));
			selectQuery.addJoin(new Join("PatchToSoftwareRel","SWPackageToPatchRel",new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("SWPackageToPatchRel","SWPackage",new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));

			Column col1 = Column.getColumn("PatchToSoftwareRel", "PATCHID");
			Column col2 = Column.getColumn("SWPackageToPatchRel", "PACKAGE_ID");
			Column col3 = Column.getColumn("SWPackage", "PACKAGE_ID");
			Column col4 = Column.getColumn("SWPackage", "CREATION_TIME");

			selectQuery.addSelectColumn(col1);
			selectQuery.addSelectColumn(col2);
			selectQuery.addSelectColumn(col3);
			selectQuery.addSelectColumn(col4);

			Criteria swdIdCrit = new Criteria(Column.getColumn("PatchToSoftwareRel","SOFTWARE_ID"),softwareID,QueryConstants.EQUAL);

			// Sorted by PATCHID descending, and the first SWPackage row of the result is returned.
			// A software with no packaged patch, or a failed query, gives null.
			SortColumn sortColumn = new SortColumn("PatchToSoftwareRel","PATCHID", false);
			selectQuery.addSortColumn(sortColumn);
			selectQuery.setCriteria(swdIdCrit);

			DataObject pkgDO = SyMUtil.getPersistence().get(selectQuery);
			if(!pkgDO.isEmpty()){
				pkgRow =pkgDO.getFirstRow("SWPackage");				
			}	
		}catch(Exception ee){
			logger.log(Level.WARNING,"Exception occured in getting the AutoUpdateSettings table values....",ee);
		}
		return pkgRow;
	}


	/**
	 * @param softwareID
	 * @return vendor name of the software, or an empty string
	 */
	public String getVendorName(Long softwareID){	
		String vendorName ="";
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Software"));
			selectQuery.addJoin(new Join("Software","Vendor",new String[]{"VENDORID"}, new String[]{"VENDORID"}, Join.INNER_JOIN));

			Column col1 = Column.getColumn("Software", "SOFTWARE_ID");
			Column col2 = Column.getColumn("Vendor", "VENDORID");
			Column col3 = Column.getColumn("Vendor", "NAME");

			selectQuery.addSelectColumn(col1);
			selectQuery.addSelectColumn(col2);
			selectQuery.addSelectColumn(col3);

			Criteria swdIdCrit = new Criteria(Column.getColumn("Software","SOFTWARE_ID"),softwareID,QueryConstants.EQUAL);

			selectQuery.setCriteria(swdIdCrit);

			// The inner join means a software without a vendor row yields the empty string, the
			// same as a failed query.
			DataObject vendorDO = SyMUtil.getPersistence().get(selectQuery);
			if(!vendorDO.isEmpty()){
				Row vendorRow =vendorDO.getRow("Vendor");	
				vendorName = (String)vendorRow.get("NAME");
			}

			else 
				logger.log(Level.INFO, "Vendor DO is empty for the SoftwareID " + softwareID);
		}catch(Exception ee){
			logger.log(Level.WARNING,"Exception occured in getting the AutoUpdateSettings table values....",ee);
		}
		return vendorName;
	}

	/**
	 * To Automatically publish the modified groups
	 * @param latestPkgIDtoUpgrade
	 * @param latestPatchID
	 * @param requestAttributes
	 * @param request
	 */
	public void checkAndAutoUpgradeInGroups(long latestPkgIDtoUpgrade,long latestPatchID,Properties requestAttributes,HttpServletRequest request){
		SWPackageUtil.getInstance();
		// This local publish handler hides the static field of this class for the rest of the
		// method.
		SWPublishPkgHandler handler = SWPublishPkgHandler.getInstance();
		try{
			Long customerId = (Long)requestAttributes.get("CUSTOMER_ID");
			logger.log(Level.INFO, "------------- Checking for the Groups in SSP for the Package to be replaced  ----------");
			// Goes from the latest patch to the older patches it supersedes, then to a map of
			// group id to the old package ids published there. An exception for any group stops
			// the loop, so later groups are left unmodified.
			ArrayList supersedByLatestPatchList = getSupersededPatchIds(latestPatchID);
			Hashtable publishedGroupMap = getPublishedGroupIDs(supersedByLatestPatchList);
			if(publishedGroupMap !=null){	
				Enumeration e = publishedGroupMap.keys();
				while(e.hasMoreElements())
				{
					Long groupId=(Long)e.nextElement();
					logger.log(Level.INFO,"Modifying the GroupId : "+groupId);

					ArrayList addedPkgList = handler.getSwAddedPackages(groupId);
					// finalpackageApproval becomes 1 if any package in the group, including an old
					// one about to be removed, has approval 1. The new package then inherits that
					// approval.
					int packageApproval = 0; int finalpackageApproval = 0;
					ArrayList toRemovePkgIds = (ArrayList)publishedGroupMap.get(groupId);
					for(int i=0;i<addedPkgList.size();i++){
						HashMap map = (HashMap)addedPkgList.get(i);	
						Long pkgId = (Long)map.get("packageId");
						if(map.get("packageApproval")!=null){
							packageApproval = (Integer) map.get("packageApproval");
							if(packageApproval==1){
								finalpackageApproval = 1;
								logger.log(Level.INFO,"Old version of Package id is published with approval in this group : "+pkgId+" : "+finalpackageApproval);
								}
						}
						// Removing in place and stepping i back keeps the next element from being
						// skipped. Example: [A, B, C] with B removed at i = 1 sets i to 0, and the
						// loop then reads C at index 1.
						if(toRemovePkgIds.contains(pkgId)){
							addedPkgList.remove(i);
							i--;
						}

					}	
					logger.log(Level.INFO,"Packages list for the Groupid with the replaced package id : "+addedPkgList);
					//adding latest package id
					addedPkgList.add(handler.getPkgDetailsForAutomation(latestPkgIDtoUpgrade,finalpackageApproval));
					String selectedPackagesIds= getSelectedPkgIdDetailsForPublish(addedPkgList);

					Properties props = new Properties();
					props.put("selectedPackagesIds",selectedPackagesIds);
					props.put("GROUP_RESOURCE_ID",groupId);
					Hashtable cgProps = CustomGroupingHandler.getResourceProperties(groupId);
					int publishType = (Integer)cgProps.get("GROUP_TYPE");
					props.put("publishType",publishType);
					props.put("pkgCount",addedPkgList.size());
					Integer group_category = (Integer)cgProps.get("GROUP_CATEGORY");
					// Maps group category to environment type: category 1 or the static-unique
					// category gives 11, category 2 gives 12, and anything else keeps 10. A null
					// category throws on unboxing.
					int environmentType = 10;
					if (group_category == 1 || group_category == CustomGroupingHandler.CUSTOM_GROUP_CTGY_STATIC_UNIQUE ){
						environmentType = 11;
					}
					else if(group_category == 2){
						environmentType = 12;
					}
					props.put("includeValue",cgProps.get("NAME"));
					props.put("environmentType",environmentType);
					props.put("includeValueDN",groupId.toString());
					props.put("environmentValue",cgProps.get("DOMAIN_NAME"));
					String groupName = (String)cgProps.get("NAME");
					props.put("GROUP_NAME",groupName);
					props.put("Is_AsynTask",true);
					props.put("COLLECTION_ID",handler.getCollectionIdforCG(groupId));
					props.put("MODIFY_COLLECTION",true);
					// Copied last, so the request attributes override any key set above with the
					// same name, such as Is_AsynTask.
					props.putAll(requestAttributes);
					logger.log(Level.INFO, "Into automatic publishing the upgraded Packages to the Group");
					String groupNameModified= handler.autoPublishUpgradePackageToGroups(props);
					logger.log(Level.INFO, "Group has been modified with the automatically created package"+groupNameModified);
				}		
			}			
		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception while checking and updating the Published group :",ex);
		}
	}



	/**
	 * To get the package details to publish the group.
	 * @param addedPkgList
	 * @return
	 */
	public String getSelectedPkgIdDetailsForPublish(ArrayList addedPkgList){
		// Produces a JSON string of the form
		// {"packagesDetails":[{"pacakgeId":…,"isApprovalRequired":…}]}. org.json leaves out a key
		// whose value is null, and any JSONException returns the empty string.
		String selectedPackagesIds="";
		try{
			JSONArray jsonArray = new JSONArray();
			JSONObject groupActions = new JSONObject();
			for(int i=0;i<addedPkgList.size();i++){
				HashMap map = (HashMap)addedPkgList.get(i);	
				JSONObject jsonPro = new JSONObject();	
				jsonPro.put("pacakgeId",map.get("packageId"));
				jsonPro.put("isApprovalRequired",map.get("packageApproval"));
				jsonArray.put(jsonPro);
			}
			groupActions.put("packagesDetails",jsonArray);
			selectedPackagesIds = groupActions.toString();
		}catch(JSONException ex){
			logger.log(Level.WARNING,"Exception occured while getSelectedPkgIdDetailsForPublish",ex);
		}
		return selectedPackagesIds;
	}




	/**
	 * Get the Published group ids for the patch ids to be replaced
	 * @param supersededByLatestPatchList
	 * @return map of group id to the list of package ids published to it
	 */
	private Hashtable getPublishedGroupIDs(ArrayList supersededByLatestPatchList){
		// Builds a map of group id to the old package ids to be removed from that group. Example:
		// patches 10 and 11 with packages 50 and 51, where 50 is published to G1, G1 and G2 and 51
		// to G2, give {G1:[50], G2:[50, 51]}. An exception partway returns the map built so far.
		List affectedGroupList = new ArrayList();	
		ArrayList affectedCollnList =new ArrayList();
		Hashtable groupMap = new Hashtable();
		SWPackageUtil util = SWPackageUtil.getInstance();
		SWPublishPkgHandler publishhandler = SWPublishPkgHandler.getInstance();
		try{
			logger.log(Level.INFO,"-- Getting the Published Group Ids of the Older version --");
			for(int i=0; i<supersededByLatestPatchList.size(); i++)
			{
				affectedCollnList =new ArrayList();
				affectedGroupList = new ArrayList();
				long patchId = (Long)supersededByLatestPatchList.get(i);
				// Patches with no package and packages that are not published add nothing to the
				// map.
				boolean isPkgCreated = isPkgCreatedFromPatchId(patchId);
				if(isPkgCreated)
				{
					long packageID = util.getPackageIDFromPatchID(patchId);
					logger.log(Level.INFO,"Patch ID and the Corresponding Package ID : "+patchId+" and : "+packageID);

					DataObject pkgPublishedDO = publishhandler.isPackagePublished(packageID,true);
					boolean isPackagePublished = !pkgPublishedDO.isEmpty();
					logger.log(Level.INFO, "Is this package Id is Published : "+isPackagePublished);
				
					if(isPackagePublished){
						affectedCollnList = publishhandler.getAssociatedCollectionIdsList(packageID);
						affectedGroupList = publishhandler.getCGIdsForCollectionIdList(affectedCollnList);	
						logger.log(Level.INFO, "Published for the GroupIds : "+affectedGroupList+" with Collection id's : "+affectedCollnList);

						// Group ids repeat when a package reaches a group through several
						// collections, so they are de-duplicated. Without this the same package id
						// would be listed twice for that group.
						Set s = new LinkedHashSet(affectedGroupList);
						List publishedDistinctGroupList = new ArrayList();
						publishedDistinctGroupList.addAll(s);
						for(int j=0;j<publishedDistinctGroupList.size();j++){
							if(groupMap.containsKey(publishedDistinctGroupList.get(j))){
								ArrayList pkgValue = (ArrayList)groupMap.get(publishedDistinctGroupList.get(j));
								pkgValue.add(packageID);
								groupMap.put(publishedDistinctGroupList.get(j),pkgValue);
							}
							else{
								ArrayList packValue = new ArrayList();
								packValue.add(packageID);
								groupMap.put(publishedDistinctGroupList.get(j),packValue);
							}
						}
					}
					else{
						logger.log(Level.INFO,"As this package is not published to any group, so returning.");
					}
				}
			}
		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in getting published group ids of the superseded by patch ids : ",ex);
		}
		return groupMap;
	}


	/**
	 * Checking if the package has created from patch ID
	 * @param patchID
	 * @return
	 */
	private boolean isPkgCreatedFromPatchId(long patchID)
	{
		boolean isPkgCreated=false;	
		try
		{
			// True when any SWPackageToPatchRel row references the patch; false on no row or on
			// error.
			Criteria cri = new Criteria(Column.getColumn("SWPackageToPatchRel","PATCHID"), patchID,QueryConstants.EQUAL);
			DataObject patchDO= SyMUtil.getPersistence().get("SWPackageToPatchRel", cri);
			if(!patchDO.isEmpty())
			{
				isPkgCreated = true;
				logger.log(Level.INFO, "Is Package has been created from this PatchID : "+patchID+" : " +isPkgCreated);	
				
			}
			else{
				logger.log(Level.FINE,"Package has not been created from this PatchID"); 
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING,"Exception occured in isHasLatest....",ex);
		}
		return isPkgCreated;
	}


	/**
	 * Method to get the superseded by latest patch id list
	 * @param latestPatchID
	 * @return
	 */
	private ArrayList getSupersededPatchIds(long latestPatchID)
	{
		ArrayList supersededPatchidList = new ArrayList();
		try
		{
			// Rows whose SUPERSEDEDPATCHID is the latest patch hold the older patch in PATCHID.
			// This is the same direction getSoftwarePkgStatus relies on when it tests
			// SUPERSEDEDPATCHID.
			Criteria cri = new Criteria(Column.getColumn("SupersededByLatestPatch","SUPERSEDEDPATCHID"),latestPatchID,QueryConstants.EQUAL);
			DataObject patchDO = SyMUtil.getPersistence().get("SupersededByLatestPatch", cri);
			if(!patchDO.isEmpty()){
				Iterator iter = patchDO.getRows("SupersededByLatestPatch");
				while(iter.hasNext()){
					Row patchRow = (Row)iter.next(); 
					supersededPatchidList.add(patchRow.get("PATCHID"));
				}
				logger.log(Level.INFO, "Older versions patchids list of the latest Patch id that to be upgraded : "+supersededPatchidList);
			}
			else{
				logger.log(Level.INFO, "No older versions of Patch Ids found for this latest patch id");
			}
		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in getting supersededby patch ids....",ex);
		}
		return supersededPatchidList;
	}

	/**
	 * To get the count of packages of the software
	 * @param softwareId
	 * @return
	 */
	public int getPkgCountForSoftware(Long softwareId){

		int packageCount = 0;
		Connection connection = null;
		DataSet ds = null;
		try{
			RelationalAPI relationalAPI = RelationalAPI.getInstance();

			SelectQuery pkgCountQuery = new SelectQueryImpl(Table.getTable("PackageToSoftwareRel"));
			// Counts package ids grouped by software id. Because the criteria fixes one software
			// id there is at most one row, and with no packages the count stays 0.
			pkgCountQuery.addSelectColumn(Column.getColumn("PackageToSoftwareRel", "PACKAGE_ID").count());
			pkgCountQuery.addSelectColumn(Column.getColumn("PackageToSoftwareRel", "SOFTWARE_ID"));
			pkgCountQuery.setCriteria(new Criteria(Column.getColumn("PackageToSoftwareRel", "SOFTWARE_ID"), softwareId, QueryConstants.EQUAL));
			List groupList = new ArrayList();
			groupList.add(new Column("PackageToSoftwareRel", "SOFTWARE_ID"));
			pkgCountQuery.setGroupByClause(new GroupByClause(groupList));

			// The connection and data set are opened here and closed in the finally block, whether
			// or not the query succeeds.
			connection = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(pkgCountQuery,connection);
			while(ds.next()){
				packageCount = (Integer)ds.getValue("PACKAGE_ID");
			}
			ds.close();
		}catch(Exception e){
			logger.log(Level.WARNING, "Caught exception while getting automatic collection updated time",e);
		}finally{
			if(ds != null){
				try{
					ds.close();
				}catch(Exception e){
					logger.log(Level.INFO, "Exception in Closing the DataSet ",e);
				}
			}
			if(connection != null){
				try{
					connection.close();
				}catch(Exception e){
					logger.log(Level.WARNING, "Caught exception while closing connection",e);
				}
			}
		}
		return packageCount;
	}

	
}
