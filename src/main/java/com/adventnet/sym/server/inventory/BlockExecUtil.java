/*
 * Static helpers behind an executable-blocking policy screen: they build and save a configuration
 * through ConfigurationUtil, keep PolicyDetails, ApplicationDetails and PolicyToApplicationRel
 * rows in step with it, and track per-computer results in AppliedConfigHistory. A policy row
 * shares its key with the configuration it belongs to, because createPolicy stores the
 * CONFIG_DATA_ID as POLICY_ID, so many queries here join PolicyDetails.POLICY_ID straight to
 * CfgDataToCollection.CONFIG_DATA_ID. The creation path chains by type: getCofigProps builds
 * Properties, deployConfiguration persists them, getConfigDataId pulls the new id from the result,
 * and createPolicy uses that id. Application links change through addApplicationsToPolicy and
 * deleteApplicationsFromPolicy, which also rewrite the policy's APP_COUNT. Agent reports go
 * through updateBlockExeStatus, while resetStatus marks every target computer as status -1 again.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.me.devicemanagement.framework.server.config.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.DynaActionForm;
import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.config.FormBeanConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the only shared field is the logger, so no call needs setup or a
 * particular instance.
 */
public class BlockExecUtil {

	/**
	 * Shared by the single-policy deletePolicy and by updateBlockExeStatus, which log INFO
	 * messages here.
	 */
	static Logger logger=Logger.getLogger("InvBlockExeLogger");
	/**
	 * Get Java Properties from default values and to be set values
	 */
	public static Properties getCofigProps(HttpServletRequest request, Long customGrpID) throws Exception {
		
		// Both forms are built fresh on each call and passed with the request to
		// ConfigurationUtil, which produces the Properties that deployConfiguration later takes.
		DynaActionForm multipleConfigForm = getMultipleConfigForm();
		DynaActionForm[] validationLogicFormArray = getValidationLogicForm(customGrpID);
		Properties configProperties = ConfigurationUtil.getInstance().constructConfigPropsWithoutFormBean(multipleConfigForm,
				validationLogicFormArray, request);

		// return config props
		return configProperties;
	}
	
	/**
	 * getConfigDataId reads a Properties of this kind, taking the first element of its
	 * "configDOList" entry, so callers pass the returned value on to it.
	 */
	public static Properties deployConfiguration(Properties configProps) throws Exception {

		   Properties collectionProperties = ConfigurationUtil.getInstance().persistConfigWithoutFormBean(configProps);
		   return collectionProperties;
	}

	
	/**
	 * Builds the outer form with fixed labels and the INV_BLOCK_EXEC key, then puts one blank
	 * inner form into it. The inner form's fields come from the Struts form-bean config registered
	 * under the same INV_BLOCK_EXEC name, so both must agree on that key. Creating the inner form
	 * by reflection is why InstantiationException and IllegalAccessException are declared.
	 */
	public static DynaActionForm getMultipleConfigForm() throws InstantiationException, IllegalAccessException {
		
		DynaActionForm multipleConfigForm = ConfigurationUtil.getInstance().createMultipleConfigForm(
				"Inventory Block Executable", "Block Executable", "INV_BLOCK_EXEC", 1,
				1);
		
		FormBeanConfig formBeanConfig2 = SYMConfigUtil.getformBeanDetails("INV_BLOCK_EXEC");
		DynaActionFormClass blockExecActionFormClass = DynaActionFormClass.createDynaActionFormClass(formBeanConfig2);
		DynaActionForm blockExecActionForm = (DynaActionForm) blockExecActionFormClass.newInstance();
		DynaActionForm[] blockExecActionForms = { blockExecActionForm };
		multipleConfigForm.set("INV_BLOCK_EXEC", blockExecActionForms);
		multipleConfigForm.set("INV_BLOCK_EXEC_COUNT", new Integer(0));
		
		return multipleConfigForm;
	}
	
	/**
	 * constructConfigPropsWithoutFormBean takes an array of validation forms, so the single form
	 * for the group is wrapped in a one-element array.
	 */
	public static DynaActionForm[] getValidationLogicForm(Long customGroupID) {
		DynaActionForm validationLogicForm = ConfigurationUtil.getInstance().setValidationLogicForm(customGroupID);
		DynaActionForm[] validationLogicFormArray = { validationLogicForm};
		return validationLogicFormArray;
	}


	/**
	 * Looks up the collection linked to a configuration. When there is no link row the result is
	 * -1, and when there are several rows only the first is used.
	 */
	public static Long getCollectionId(long configDataId) throws DataAccessException {

		Long collectionID=-1L;
		Criteria criteria = new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"), configDataId,
				QueryConstants.EQUAL);
		
		DataObject dataObject = DataAccess.get("CfgDataToCollection", criteria);
		
		if ((dataObject != null) && (!dataObject.isEmpty())) {
			Row row = dataObject.getFirstRow("CfgDataToCollection");
			// Parsing through toString accepts whatever numeric type the column holds; a stored 42
			// becomes "42" and then 42L.
			collectionID = Long.parseLong(row.get("COLLECTION_ID").toString());
		}
		return collectionID;
	}

	
	/**
	 * Follows a collection to its filter and from there to the custom group, returning the group's
	 * resource id. The inner join drops filters with no group link, and the result is -1 when
	 * nothing matches; with several groups only the first row counts.
	 */
	public static Long getCustomGroupId(long collectionId) throws DataAccessException {
		
		Long customGroup =-1L;
		
		SelectQuery query = new SelectQueryImpl(new Table("FilterToCollection"));
		
		query.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", new String[] { "FILTER_ID" },
				new String[] { "FILTER_ID" }, Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn("FilterToCustomGroupRel", "FILTER_ID"));
		query.addSelectColumn(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"));
		query.setCriteria(new Criteria(Column.getColumn("FilterToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
 
		DataObject dataObject = DataAccess.get(query);
		if ((dataObject != null) && (!dataObject.isEmpty())) {
			Row row = dataObject.getFirstRow("FilterToCustomGroupRel");
			customGroup = Long.parseLong(row.get("GROUP_RESOURCE_ID").toString());
		}
		
		return customGroup;
		
	}

	/**
	 * Custom groups are rows of Resource, which is why the group id is matched against
	 * RESOURCE_ID. The result is null when no row exists.
	 */
	public static String getDomainName(Long custGroupID) throws DataAccessException {
		String domainName = null;
		
		SelectQuery query = new SelectQueryImpl(new Table("Resource"));
		query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
		Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"),custGroupID,QueryConstants.EQUAL);
		query.setCriteria(criteria);
		
		DataObject dObj =DataAccess.get(query);
		
		if((dObj!=null) && !dObj.isEmpty()){
			Row row = dObj.getFirstRow("Resource");
			domainName = row.get("DOMAIN_NETBIOS_NAME").toString(); 
		}
		
		return domainName;
	}

	/**
	 * Walks the chain from configuration to collection, filter, group link and group resource,
	 * using the policy id as CONFIG_DATA_ID because both share one key. The result always has both
	 * keys "cgName" and "cgId", as strings, and both are empty strings when no group is linked.
	 */
	public static JSONObject getCustomGroupDetails(Long policyID) throws DataAccessException, JSONException {
		
		SelectQuery query = new SelectQueryImpl(new Table("ConfigData"));
		query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("Resource", "NAME"));
		query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join( "CfgDataToCollection", "FilterToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" },Join.INNER_JOIN));
		query.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("FilterToCustomGroupRel", "Resource", new String[] { "GROUP_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"),policyID,QueryConstants.EQUAL));
		
		DataObject dObj = DataAccess.get(query);
		JSONObject resultJson = new JSONObject();
		String cgName = "";
		String cgID = "";
		if ((dObj != null) && (!dObj.isEmpty())) {
			Row row = dObj.getFirstRow("Resource");
			cgName = row.get("NAME").toString();
			cgID = row.get("RESOURCE_ID").toString();
		}
		
		resultJson.put("cgName",cgName);
		resultJson.put("cgId",cgID);
		
		return resultJson;
	}

	/**
	 * Returns {"description": REMARKS}, with an empty string when the policy row does not exist.
	 */
	public static JSONObject getPolicyDescription(Long policyID) throws DataAccessException, JSONException {
		
		SelectQuery query = new SelectQueryImpl(new Table("PolicyDetails"));
		query.addSelectColumn(Column.getColumn("PolicyDetails", "POLICY_ID"));
		query.addSelectColumn(Column.getColumn("PolicyDetails", "REMARKS"));
		query.setCriteria(new Criteria(Column.getColumn("PolicyDetails","POLICY_ID"),policyID,QueryConstants.EQUAL));
		DataObject dObj = DataAccess.get(query);
		JSONObject resultJson = new JSONObject();
		String description = ""; 
		
		if((dObj!=null) && !dObj.isEmpty()){
			Row row = dObj.getFirstRow("PolicyDetails");
			description = row.get("REMARKS").toString();
		
		}
		
		resultJson.put("description", description);
		
		
		return resultJson;
	}

	/**
	 * Joins the policy to its applications through PolicyToApplicationRel and returns them under
	 * "existing_apps". Each row goes through constructAppDetailsHashMap and then
	 * constructAppDetailsJson, so the entries have the same nested shape as those from
	 * getApplicationDetailsInDB. A policy with no linked apps gives an empty array.
	 */
	public static JSONObject getPolicyApps(Long policyID) throws DataAccessException, JSONException {
		
		SelectQuery query = new SelectQueryImpl(new Table("PolicyDetails"));
		query.addSelectColumn(Column.getColumn("ApplicationDetails", "APP_ID"));
		query.addSelectColumn(Column.getColumn("ApplicationDetails", "APP_NAME"));
		query.addSelectColumn(Column.getColumn("ApplicationDetails", "APP_VERSION"));
		query.addSelectColumn(Column.getColumn("ApplicationDetails", "BLOCK_METHOD"));
		query.addSelectColumn(Column.getColumn("ApplicationDetails", "LAST_MODIFIED_TIME_IN_MS"));
		query.addSelectColumn(Column.getColumn("ApplicationDetails", "EXEC_NAME"));
		query.addSelectColumn(Column.getColumn("ApplicationDetails", "MD5_HASH"));
		query.addSelectColumn(Column.getColumn("ApplicationDetails", "SHA256_HASH"));
		query.addSelectColumn(Column.getColumn("ApplicationDetails", "FILE_SIZE"));
		query.addSelectColumn(Column.getColumn("PolicyDetails", "POLICY_ID"));
		query.addSelectColumn(Column.getColumn("PolicyToApplicationRel", "POLICY_ID"));
		query.addSelectColumn(Column.getColumn("PolicyToApplicationRel", "APP_ID"));
		query.addJoin(new Join("PolicyDetails", "PolicyToApplicationRel", new String[] {"POLICY_ID"}, new String[] {"POLICY_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("PolicyToApplicationRel", "ApplicationDetails", new String[] {"APP_ID"}, new String[] {"APP_ID"}, Join.INNER_JOIN));
		query.setCriteria(new Criteria( Column.getColumn("PolicyDetails","POLICY_ID"),policyID,QueryConstants.EQUAL));
		
		DataObject dObj = DataAccess.get(query);
		JSONObject resultJson = new JSONObject();
		JSONArray existing_apps = new JSONArray();
		if (dObj != null & !dObj.isEmpty()) {
			Iterator<Row> rowIterator = dObj.getRows("ApplicationDetails");
			while (rowIterator.hasNext()) {
				Row row = rowIterator.next();
				JSONObject app = constructAppDetailsJson(constructAppDetailsHashMap(row));

				existing_apps.put(app);
			}
		}
		resultJson.put("existing_apps", existing_apps);
	
		return resultJson;
	}

	
	/**
	 * The Properties must hold, under "configDOList", a list whose first element is an Object
	 * array whose first element is a DataObject containing a ConfigData row. Any other shape
	 * throws at get(0) or at one of the casts. The id comes back as a UniqueValueHolder, the type
	 * createPolicy takes, and not as a Long.
	 */
	public static UniqueValueHolder getConfigDataId(Properties collectionProps) throws DataAccessException{
		ArrayList configDOList = (ArrayList) collectionProps.get("configDOList");
		Object[] obj = (Object[]) configDOList.get(0);
		DataObject configDObj= (DataObject) obj[0];
		Row configDataRow= configDObj.getRow("ConfigData");
		UniqueValueHolder configDataID= (UniqueValueHolder)configDataRow.get("CONFIG_DATA_ID");
		return configDataID;
	}


	/**
	 * Works backwards from a custom group to its filter, collection and configuration id, which is
	 * also the policy id. The first match wins when the group has several, and -1 means the group
	 * has no configuration.
	 */
	public static Long getPolicyID(long customGrpID) throws DataAccessException {
		Long configDataID=-1L;

		SelectQuery query = new SelectQueryImpl(new Table("FilterToCustomGroupRel"));
		query.addSelectColumn(Column.getColumn("FilterToCustomGroupRel", "FILTER_ID"));
		query.addSelectColumn(Column.getColumn("FilterToCustomGroupRel","GROUP_RESOURCE_ID"));	
		query.addSelectColumn(Column.getColumn("FilterToCollection", "FILTER_ID"));
		query.addSelectColumn(Column.getColumn("FilterToCollection","COLLECTION_ID"));	
		query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"));
		query.addSelectColumn(Column.getColumn("CfgDataToCollection","CONFIG_DATA_ID"));	
		query.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection",new String[] { "FILTER_ID" },new String[] { "FILTER_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("FilterToCollection", "CfgDataToCollection",new String[] { "COLLECTION_ID" },new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), customGrpID,QueryConstants.EQUAL));
		
		DataObject dataObject = DataAccess.get(query);
		if ((dataObject != null) && !dataObject.isEmpty()) {
			Row row = dataObject.getFirstRow("CfgDataToCollection");
			configDataID = Long.parseLong(row.get("CONFIG_DATA_ID").toString());
			return configDataID;
		}
		return -1L;
	}

	
	/**
	 * The result is always {"used": [...]}. When getMappedCustomGroups returns null because no
	 * policy exists, the array stays empty and no group query runs. Otherwise only CustomGroup
	 * rows with GROUP_TYPE 1 whose id is in the mapped list are kept, each as {name, id} taken
	 * from the joined Resource row. The IN test means a group linked to several policies is still
	 * listed once.
	 */
	public static JSONObject getUsedCG() throws JSONException, DataAccessException {
		
		JSONObject resultJson = new JSONObject();
		JSONArray used = new JSONArray();
		
		
		ArrayList<Long> usedCG = getMappedCustomGroups();
		if (usedCG != null) {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("CustomGroup"));
			Join resourceTableJoin = new Join("CustomGroup", 
												"Resource",
												new String[] {"RESOURCE_ID"},
												new String[] {"RESOURCE_ID"},
												Join.INNER_JOIN);
			selectQuery.addJoin(resourceTableJoin);
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
			Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, QueryConstants.EQUAL);
			Criteria usedCGCriteria = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), usedCG.toArray(), QueryConstants.IN);
			criteria = criteria.and(usedCGCriteria);
			selectQuery.setCriteria(criteria);
			DataObject dObj = DataAccess.get(selectQuery);
					
			if ((dObj != null) && (!dObj.isEmpty())) {
					Iterator<Row> rowIterator = dObj.getRows("Resource");
					while (rowIterator.hasNext()) {
						JSONObject cg=new JSONObject();
						Row resourceTableRow = rowIterator.next();
						cg.put("name", resourceTableRow.get("NAME"));
						cg.put("id", resourceTableRow.get("RESOURCE_ID"));
						used.put(cg);
					}
				}
		}
		resultJson.put("used", used);
		return resultJson;	
	}

	/**
	 * No criteria are set, so every policy that reaches a custom group through its collection and
	 * filter contributes that group's id. The method returns null, not an empty list, when no such
	 * policy exists, and getUsedCG checks for that null.
	 */
	public static ArrayList<Long> getMappedCustomGroups() throws DataAccessException {
		
		// create query
		SelectQuery selectQuery = new SelectQueryImpl(new Table("PolicyDetails"));
		selectQuery.addSelectColumn(Column.getColumn("FilterToCustomGroupRel",
				"FILTER_ID"));
		selectQuery.addSelectColumn(Column.getColumn("FilterToCustomGroupRel",
				"GROUP_RESOURCE_ID"));

		// join condition
		Join policyJoin = new Join("PolicyDetails", "CfgDataToCollection",
				new String[] { "POLICY_ID" }, new String[] { "CONFIG_DATA_ID" },
				Join.INNER_JOIN);
		Join filterJoin = new Join("CfgDataToCollection",
				"FilterToCollection",
				new String[] { "COLLECTION_ID" },
				new String[] { "COLLECTION_ID" }, 
				Join.INNER_JOIN);
		
		Join cgJoin = new Join("FilterToCollection",
				"FilterToCustomGroupRel",
				new String[] { "FILTER_ID" },
				new String[] { "FILTER_ID" }, 
				Join.INNER_JOIN);
		
		selectQuery.addJoin(policyJoin);
		selectQuery.addJoin(filterJoin);
		selectQuery.addJoin(cgJoin);

		// query processing
		DataObject dObj = DataAccess.get(selectQuery);

		if ((dObj != null) && (!dObj.isEmpty())) {
			Iterator<Row> rowIterator = dObj.getRows("FilterToCustomGroupRel");

			ArrayList<Long> usedCG = new ArrayList<Long>();

			while (rowIterator.hasNext()) {
				Row row = rowIterator.next();
				// The cast assumes GROUP_RESOURCE_ID comes back as a Long.
				usedCG.add((Long) row.get("GROUP_RESOURCE_ID"));
			}
			return usedCG;
		}
		return null;
	}

	/**
	 * Finds an application already stored with the same rule, so a caller can reuse it. For block
	 * method 1 the match is on EXEC_NAME against ruleData "path". For any other method both
	 * "md5_hash" and "sha256_hash" must match, all ANDed with the block method. The first matching
	 * row is returned as the string map from constructAppDetailsHashMap, or null when there is
	 * none.
	 */
	public static HashMap<String, String> getRuleInDB(int blockMethod, HashMap<String, String> ruleData)
			throws DataAccessException {

		Criteria blockMethodCriteria = new Criteria(Column.getColumn("ApplicationDetails", "BLOCK_METHOD"),
				blockMethod, QueryConstants.EQUAL);
		
		if (blockMethod == 1) {
			Criteria pathCriteria = new Criteria(Column.getColumn("ApplicationDetails", "EXEC_NAME"),
					ruleData.get("path"), QueryConstants.EQUAL, false);
			
			// joining the criterias for block method and path
			blockMethodCriteria = blockMethodCriteria.and(pathCriteria);
		}
		else {
			Criteria md5HashCriteria = new Criteria(Column.getColumn("ApplicationDetails", "MD5_HASH"),
					ruleData.get("md5_hash"), QueryConstants.EQUAL);
			
			// joining the criterias for block method and md5 hash
			blockMethodCriteria = blockMethodCriteria.and(md5HashCriteria);
			
			Criteria sha256HashCriteria = new Criteria(Column.getColumn("ApplicationDetails", "SHA256_HASH"),
					ruleData.get("sha256_hash"), QueryConstants.EQUAL);
			
			// joining the criterias for block method and sha256 hash
			blockMethodCriteria = blockMethodCriteria.and(sha256HashCriteria);
		}
		
		DataObject dObj = DataAccess.get("ApplicationDetails", blockMethodCriteria);
		if ((dObj != null) && (!dObj.isEmpty())) {
			Row row = dObj.getFirstRow("ApplicationDetails");
			return constructAppDetailsHashMap(row);
		}
		return null;
	}

	/**
	 * Lists the applications a policy could still add. It leaves out the ids already chosen, keeps
	 * only the requested block method and, unless alphabet is "all" in any letter case, keeps only
	 * names that start with alphabet; with "c", for example, only names beginning with c remain.
	 * Each entry holds app_name, app_version and app_id as strings under "app_list".
	 */
	public static JSONObject getApplicationListInDB(Long[] existingAppList, int blockMethod, String alphabet)
			throws DataAccessException, JSONException {
		
		JSONObject resultJson = new JSONObject();
		JSONArray apps = new JSONArray();
		
		SelectQuery query = new SelectQueryImpl(new Table("ApplicationDetails"));
		query.addSelectColumn(Column.getColumn("ApplicationDetails", "APP_ID"));
		query.addSelectColumn(Column.getColumn("ApplicationDetails", "APP_VERSION"));
		query.addSelectColumn(Column.getColumn("ApplicationDetails", "APP_NAME"));
		
		Criteria appIDCriteria = new Criteria(Column.getColumn("ApplicationDetails", "APP_ID"), existingAppList,
				QueryConstants.NOT_IN);
		
		Criteria blockMethodCriteria = new Criteria(Column.getColumn("ApplicationDetails", "BLOCK_METHOD"), blockMethod,
				QueryConstants.EQUAL);
		
		Criteria criteria = appIDCriteria.and(blockMethodCriteria);
		if(!alphabet.equalsIgnoreCase("all")) {
			criteria = criteria.and(new Criteria(Column.getColumn("ApplicationDetails", "APP_NAME"), alphabet,
					QueryConstants.STARTS_WITH, false ));
		}
		query.setCriteria(criteria);
		DataObject dObj = DataAccess.get(query);
		if ((dObj != null) && (!dObj.isEmpty())) {
			Iterator<Row> rowIterator = dObj.getRows("ApplicationDetails");
			while (rowIterator.hasNext()) {
				Row row = rowIterator.next();
				JSONObject app = new JSONObject();
				app.put("app_name", row.get("APP_NAME").toString());
				app.put("app_version", row.get("APP_VERSION").toString());
				app.put("app_id", row.get("APP_ID").toString());
				apps.put(app);
			}
		}
		
		resultJson.put("app_list" , apps);
		return resultJson;
	}

	/**
	 * Ids with no stored row are simply missing from "apps"; each row found becomes the nested
	 * JSON from constructAppDetailsJson.
	 */
	public static JSONObject getApplicationDetailsInDB(Long[] selectedAppList) throws DataAccessException, JSONException {
		
		JSONObject resultJson = new JSONObject();
		JSONArray apps = new JSONArray();
		Criteria appIDCriteria = new Criteria(Column.getColumn("ApplicationDetails", "APP_ID"), selectedAppList,
				QueryConstants.IN);
		DataObject dObj = DataAccess.get("ApplicationDetails", appIDCriteria);
		if ((dObj != null) && (!dObj.isEmpty())) {
			Iterator<Row> rowIterator = dObj.getRows("ApplicationDetails");
			while (rowIterator.hasNext()) {
				Row row = rowIterator.next();

				JSONObject app = constructAppDetailsJson(constructAppDetailsHashMap(row));
				apps.put(app);
			}
		}
		resultJson.put("apps", apps);

		return resultJson;
	
	}

	/**
	 * Maps an application to every collection whose configuration, which is the policy, links to
	 * it, by joining POLICY_ID to CONFIG_DATA_ID. The list has one entry per row found and is
	 * empty, never null, when the app is in no policy.
	 */
	public static ArrayList<Long> getAffectedCollectionIds(long appID) throws DataAccessException {
		
		SelectQuery query = new SelectQueryImpl(new Table("ApplicationDetails"));
		query.addJoin(new Join("ApplicationDetails", "PolicyToApplicationRel", new String[] { "APP_ID" },
				new String[] { "APP_ID" }, Join.INNER_JOIN)) ;
		query.addJoin(new Join("PolicyToApplicationRel", "CfgDataToCollection", new String[] { "POLICY_ID" },
				new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn("CfgDataToCollection" , "COLLECTION_ID"));
		query.addSelectColumn(Column.getColumn("CfgDataToCollection" , "CONFIG_DATA_ID"));
		query.setCriteria(new Criteria(Column.getColumn("ApplicationDetails", "APP_ID"), appID, QueryConstants.EQUAL));
		DataObject dataObject = DataAccess.get(query);
		
		if ((dataObject != null) && (!dataObject.isEmpty())) {
			ArrayList<Long> affectedCollections = new ArrayList<Long>();
			Iterator<Row> rowIterator = dataObject.getRows("CfgDataToCollection");
			while (rowIterator.hasNext()) {
				Row row = rowIterator.next();
				Long collID = Long.parseLong(row.get("COLLECTION_ID").toString());
				affectedCollections.add(collID);
			}
			return affectedCollections;
		}
		return new ArrayList<Long>();
	}

	/**
	 * Returns formatted "addedTime" and "modifiedTime" strings built by Utils.getEventTime, or an
	 * empty map when the policy does not exist.
	 */
	public static HashMap<String, String> getPolicyDetails(Long policyID) throws DataAccessException
	{
		
		HashMap<String, String> policyDetails = new HashMap<String, String>();
		Criteria criteria = new Criteria(Column.getColumn("PolicyDetails", "POLICY_ID"), policyID, QueryConstants.EQUAL);
		DataObject dataObject = DataAccess.get("PolicyDetails", criteria);

		if ((dataObject != null) && (!dataObject.isEmpty())) {
			Row row = dataObject.getFirstRow("PolicyDetails");
			
			Long addedTime =  (Long) row.get("ADDED_TIME");
			Long lastModifiedTime = (Long) row.get("LAST_MODIFIED_TIME");
			
			policyDetails.put("addedTime", Utils.getEventTime(addedTime));
			policyDetails.put("modifiedTime", Utils.getEventTime(lastModifiedTime));	
		}
		
		return policyDetails;
	}

	/**
	 * The collection id is read first and the group id is read from that collection before
	 * deleteConfiguration runs on it, so the lookup still sees the collection's filter link. The
	 * caller gets the group the policy targeted, or -1 when no link was found.
	 */
	public static Long deletePolicy(Long policyID, String loginName) throws Exception {
		
		Long collectionID=null;
		collectionID=getCollectionId(policyID);
		
		Criteria policyCriteria = new Criteria(Column.getColumn("PolicyDetails", "POLICY_ID"), policyID, QueryConstants.EQUAL);
		DataAccess.delete("PolicyDetails", policyCriteria);
		
		logger.log(Level.INFO,"Successfully deleted the policy :" + policyID);
		
		Long customGroupID = getCustomGroupId(collectionID);
		ConfigurationUtil.getInstance().deleteConfiguration(collectionID, loginName);
		logger.log(Level.INFO,"Successfully deleted the configuration for the policy :" + policyID);
				
		return customGroupID;
		
	}

	/**
	 * The batch form runs the same steps per id but records the group before deleting anything.
	 * The returned list therefore has one entry per input id in input order, with -1 where no
	 * group was found. The login name is fetched again on every pass, and no log lines are written
	 * here.
	 */
	public static ArrayList deletePolicy(JSONArray policyIDs) throws Exception {
		
		ArrayList customGroupIDs=null;
		
		Long policyID=-1L;
		customGroupIDs = new ArrayList();
		for(int i=0;i<policyIDs.length();i++)
		{
			policyID = policyIDs.getLong(i);
			
			String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(); 
			
			Long collectionID=getCollectionId(policyID);
			
			customGroupIDs.add(getCustomGroupId(collectionID));
			
			Criteria policyCriteria = new Criteria(Column.getColumn("PolicyDetails", "POLICY_ID"), policyID, QueryConstants.EQUAL);
			DataAccess.delete("PolicyDetails", policyCriteria);
			
			
			ConfigurationUtil.getInstance().deleteConfiguration(collectionID, loginName);
		}
			
		return customGroupIDs;
		 
	}

	/**
	 * The policy takes the configuration's id as POLICY_ID, which is what lets other queries join
	 * PolicyDetails to CfgDataToCollection on CONFIG_DATA_ID. The user id comes from the session
	 * attribute "USER_ID". Added and modified times are two separate clock reads, so they can
	 * differ by a millisecond. The final cast to Long relies on the stored row holding a Long id
	 * after DataAccess.add.
	 */
	public static Long createPolicy(UniqueValueHolder configDataId, String description, HttpServletRequest request) throws DataAccessException {
		
		HttpSession session = request.getSession();
		Long userID = (Long) session.getAttribute("USER_ID");
		
		Row policyDetailsRow = new Row("PolicyDetails");
		policyDetailsRow.set("POLICY_ID", configDataId);
		policyDetailsRow.set("ADDED_USER_ID", userID);
		policyDetailsRow.set("ADDED_TIME", System.currentTimeMillis());
		policyDetailsRow.set("LAST_MODIFIED_TIME", System.currentTimeMillis());
		policyDetailsRow.set("LAST_MODIFIED_USER_ID", userID);
		policyDetailsRow.set("REMARKS", description);
		
		DataObject dObj  = null;
		dObj = DataAccess.constructDataObject();
		dObj.addRow(policyDetailsRow);
		DataAccess.add(dObj);

		return (Long)policyDetailsRow.get("POLICY_ID");

	
		
	}

	/**
	 * Sets new remarks and stamps the modifier and time. When no policy row exists, nothing is
	 * written and no error is raised.
	 */
	public static void updatePolicyDetails(Long policyID, String remarks, HttpServletRequest request) throws DataAccessException,SyMException{
		
		Long userID = (Long)request.getSession().getAttribute("USER_ID");
		
		Criteria policyCriteria = new Criteria(Column.getColumn("PolicyDetails", "POLICY_ID"), policyID, QueryConstants.EQUAL);
		DataObject policyDetailsDO= DataAccess.get("PolicyDetails", policyCriteria);
		if (policyDetailsDO!=null && !policyDetailsDO.isEmpty()) {
			Row policyRow =policyDetailsDO.getFirstRow("PolicyDetails");
			policyRow.set("REMARKS", remarks);
			policyRow.set("LAST_MODIFIED_TIME", System.currentTimeMillis());
			policyRow.set("LAST_MODIFIED_USER_ID", userID);		
			policyDetailsDO.updateRow(policyRow);
			DataAccess.update(policyDetailsDO);
		}
		
	}

	/**
	 * existingAppIds are applications already stored, so each gets only a link row. Each entry in
	 * newApps gets an ApplicationDetails row plus a link row. The two groups are written
	 * separately, so a JSONException while reading newApps leaves the links for existing apps
	 * already saved. Afterwards APP_COUNT grows by both lengths; for example a count of 3 with 2
	 * existing and 1 new app becomes 6.
	 */
	public static void addApplicationsToPolicy(Long policyId, JSONArray existingAppIds, JSONArray newApps, HttpServletRequest request) throws SyMException, JSONException, DataAccessException {
		
		Long userID = (Long)request.getSession().getAttribute("USER_ID");
		// existing apps
		if(existingAppIds.length()>0) {
			DataObject policyToAppRelDataObj = DataAccess.constructDataObject();
			for(int i=0;i<existingAppIds.length();i++) {
				Long appId = existingAppIds.getLong(i);
				policyToAppRelDataObj.addRow(createPolicyToAppRelRow(policyId, appId));
			}
			DataAccess.add(policyToAppRelDataObj);
		}
		
		// new apps
		if(newApps.length()>0) {
			DataObject appDetailsDataObj = DataAccess.constructDataObject();
			DataObject policyAppRelDataObj = DataAccess.constructDataObject();
			
			for(int i=0;i<newApps.length();i++) {
				Row appDetailsRow = new Row("ApplicationDetails");
				
				JSONObject newApp = newApps.getJSONObject(i);
				String appName = newApp.getString("app_name");
				String appVersion = newApp.getString("app_version");
				int blockMethod = newApp.getInt("block_method");
				String lastModifiedTime = newApp.getString("last_modified_time");
				String lastModifiedTimeinMs = newApp.getString("last_modified_time_in_ms");
				
				appDetailsRow.set("APP_NAME",appName);
				appDetailsRow.set("APP_VERSION",appVersion);
				appDetailsRow.set("BLOCK_METHOD",blockMethod);
				appDetailsRow.set("LAST_MODIFIED_TIME",lastModifiedTime);
				appDetailsRow.set("LAST_MODIFIED_TIME_IN_MS",lastModifiedTimeinMs);
				appDetailsRow.set("ADDED_USER_ID", userID);
				appDetailsRow.set("ADDED_TIME", System.currentTimeMillis());
				appDetailsRow.set("LAST_MODIFIED_USER_ID",userID);
				// Block method 1 stores the rule's path in EXEC_NAME and needs path_rule_data. Any
				// other value needs hash_rule_data with exec_name, file_size, md5_hash and
				// sha256_hash, and a missing key throws JSONException.
				if(blockMethod == 1) {
					JSONObject pathRuleData = newApp.getJSONObject("path_rule_data");
					String path = pathRuleData.getString("path");
					appDetailsRow.set("EXEC_NAME",path);
				}
				else {
					JSONObject hashRuleData = newApp.getJSONObject("hash_rule_data");
					String execName = hashRuleData.getString("exec_name");
					Long fileSize = hashRuleData.getLong("file_size");
					String md5Hash = hashRuleData.getString("md5_hash");
					String sha256Hash = hashRuleData.getString("sha256_hash");
					appDetailsRow.set("EXEC_NAME",execName);
					appDetailsRow.set("FILE_SIZE",fileSize);
					appDetailsRow.set("MD5_HASH",md5Hash);
					appDetailsRow.set("SHA256_HASH",sha256Hash);
				}
				appDetailsDataObj.addRow(appDetailsRow);
				
				// APP_ID is never set on this row, so the cast expects the row to already carry a
				// generated UniqueValueHolder. The link row reuses that holder, which is why the
				// details batch is added before the link batch.
				UniqueValueHolder appId = (UniqueValueHolder)appDetailsRow.get("APP_ID"); 
				policyAppRelDataObj.addRow(createPolicyToAppRelRow(policyId, appId));
				
			}
			DataAccess.add(appDetailsDataObj);
			DataAccess.add(policyAppRelDataObj);
		
		}
		
		int appCount = BlockExecUtil.getPolicyAppCount(policyId);
		appCount= appCount + existingAppIds.length() + newApps.length();
		BlockExecUtil.updatePolicyAppCount(policyId, appCount);
	}

	/**
	 * Only the link rows are deleted; ApplicationDetails rows stay, so other policies keep their
	 * apps. APP_COUNT drops by the number of ids passed; for example 5 minus 2 deleted gives 3.
	 */
	public static void deleteApplicationsFromPolicy(Long policyId, JSONArray deletedApps) throws JSONException, DataAccessException {
		Long[] appIDs = new Long[deletedApps.length()];
		for(int i=0;i<deletedApps.length(); i++) {
			appIDs[i] = deletedApps.getLong(i);
		}
		
		Criteria criteria = new Criteria(Column.getColumn("PolicyToApplicationRel", "POLICY_ID"), policyId, QueryConstants.EQUAL);
		criteria = criteria.and(Column.getColumn("PolicyToApplicationRel", "APP_ID"), appIDs, QueryConstants.IN);
		DataAccess.delete("PolicyToApplicationRel", criteria);
		
		int appCount = BlockExecUtil.getPolicyAppCount(policyId);
		appCount= appCount - deletedApps.length();
		BlockExecUtil.updatePolicyAppCount(policyId, appCount);
		
	}

	/**
	 * Both path_rule_data and hash_rule_data are read before the block method is checked, so every
	 * entry must carry both objects or a JSONException is thrown. Every input id is added to the
	 * result before the lookup, including ids with no row. For method 1 the hash columns are reset
	 * to empty strings and the size to 0, so a row switched from hash to path keeps no stale hash.
	 */
	public static ArrayList<Long> updateApplications(JSONArray updatedApps, HttpServletRequest request) throws JSONException, DataAccessException, SyMException{
		
		ArrayList<Long> updatedApplications =new ArrayList<Long>();
		Long userID = (Long)request.getSession().getAttribute("USER_ID");
		
		for (int i=0;i<updatedApps.length();i++) {
			JSONObject app = updatedApps.getJSONObject(i);
			Long appID = app.getLong("app_id");
			updatedApplications.add(appID);
			String appName = app.getString("app_name");
			int blockMethod = app.getInt("block_method");
			String appVersion = app.getString("app_version");
			String lastModifiedTime = app.getString("last_modified_time");
			String lastModifiedTimeinMS = app.getString("last_modified_time_in_ms");
			JSONObject pathRuleData = app.getJSONObject("path_rule_data");
			JSONObject hashRuleData = app.getJSONObject("hash_rule_data");
			
			Criteria criteria = new Criteria(Column.getColumn("ApplicationDetails", "APP_ID"), appID, QueryConstants.EQUAL);
			DataObject dObj = DataAccess.get("ApplicationDetails", criteria);
			if((dObj!=null) && !dObj.isEmpty()){
				
				Row appDetailsRow = dObj.getFirstRow("ApplicationDetails");
				appDetailsRow.set("APP_NAME", appName);
				appDetailsRow.set("APP_VERSION", appVersion);
				appDetailsRow.set("BLOCK_METHOD", blockMethod);
				appDetailsRow.set("LAST_MODIFIED_TIME", lastModifiedTime);
				appDetailsRow.set("LAST_MODIFIED_TIME_IN_MS", lastModifiedTimeinMS);
				appDetailsRow.set("LAST_MODIFIED_USER_ID", userID);
				if(blockMethod == 1) {
					appDetailsRow.set("EXEC_NAME", pathRuleData.getString("path"));
					appDetailsRow.set("MD5_HASH", "");
					appDetailsRow.set("SHA256_HASH", "");
					appDetailsRow.set("FILE_SIZE", 0);
				}
				else {
					appDetailsRow.set("EXEC_NAME", hashRuleData.getString("exec_name"));
					appDetailsRow.set("MD5_HASH", hashRuleData.getString("md5_hash"));
					appDetailsRow.set("SHA256_HASH", hashRuleData.getString("sha256_hash"));	
					appDetailsRow.set("FILE_SIZE", hashRuleData.getString("file_size"));
				}
				dObj.updateRow(appDetailsRow);
				DataAccess.update(dObj);
				
			}
			
		}
		return updatedApplications;
		
	}

	/**
	 * Returns 0 when the policy row is missing; otherwise APP_COUNT is parsed through its string
	 * form.
	 */
	public static int getPolicyAppCount(Long policyID) throws DataAccessException {
		
		Criteria policyCriteria = new Criteria(Column.getColumn("PolicyDetails", "POLICY_ID"), policyID, QueryConstants.EQUAL);
		DataObject policyDetailsDO= null;
		int appCount=0;
		policyDetailsDO = DataAccess.get("PolicyDetails", policyCriteria);

		if (policyDetailsDO!=null && !policyDetailsDO.isEmpty()) {
			Row policyRow =policyDetailsDO.getFirstRow("PolicyDetails");
			appCount = Integer.parseInt(policyRow.get("APP_COUNT").toString());
		}
		
		return appCount;
	}

	/**
	 * Changes nothing when the policy row is missing.
	 */
	public static void updatePolicyAppCount(Long policyId, int appCount) throws DataAccessException {
		Criteria policyCriteria = new Criteria(Column.getColumn("PolicyDetails", "POLICY_ID"), policyId, QueryConstants.EQUAL);
		DataObject policyDetailsDO= DataAccess.get("PolicyDetails", policyCriteria);
		if (policyDetailsDO!=null && !policyDetailsDO.isEmpty()) {
			Row policyRow =policyDetailsDO.getFirstRow("PolicyDetails");
			policyRow.set("APP_COUNT", appCount);
			policyDetailsDO.updateRow(policyRow);
			DataAccess.update(policyDetailsDO);
		}
		
	}

	/**
	 * Saves one link row at once in its own DataObject; this overload is for an application whose
	 * Long id is already known.
	 */
	public static void mapApplicationToPolicy(Long policyID, Long applicationID) throws DataAccessException {
		
		Row row = new Row("PolicyToApplicationRel");
		row.set("POLICY_ID", policyID);
		row.set("APP_ID", applicationID);
		DataObject dObj = DataAccess.constructDataObject();
	
		dObj.addRow(row);
		DataAccess.add(dObj);
		
	}

	/**
	 * This overload takes the UniqueValueHolder of an application row that has not been read back
	 * yet; it also saves immediately.
	 */
	public static void mapApplicationToPolicy(Long policyID, UniqueValueHolder applicationID) throws DataAccessException {
		
		Row row = new Row("PolicyToApplicationRel");
		row.set("POLICY_ID", policyID);
		row.set("APP_ID", applicationID);
		DataObject dObj = DataAccess.constructDataObject();
	
		dObj.addRow(row);
		DataAccess.add(dObj);
		
	}
	/**
	 * Builds a link row without saving it, so callers such as addApplicationsToPolicy can batch
	 * many rows into one add.
	 */
	public static Row createPolicyToAppRelRow(Long policyID, Long appID) {
		
		Row row = new Row("PolicyToApplicationRel");
		row.set("POLICY_ID", policyID);
		row.set("APP_ID", appID);
		return row;
	}

	/**
	 * Unsaved link row for an application identified only by its generated UniqueValueHolder.
	 */
	public static Row createPolicyToAppRelRow(Long policyID, UniqueValueHolder appID) {
				
		Row row = new Row("PolicyToApplicationRel");
		row.set("POLICY_ID", policyID);
		row.set("APP_ID", appID);
		return row;
	}

	/**
	 * Turns an ApplicationDetails row into a map where every value is a string. The block method
	 * decides which rule fields are real: for 1 the row's EXEC_NAME becomes "path" and the hash
	 * fields become "" with file_size "0"; otherwise "path" is "" and the hash fields come from
	 * the row. last_modified_time is formatted from LAST_MODIFIED_TIME_IN_MS, which is cast to
	 * Long.
	 */
	public static HashMap<String, String> constructAppDetailsHashMap(Row appDetailsRow) {
		HashMap<String, String> app = new HashMap<String, String>();
		int blockMethod = Integer.parseInt(appDetailsRow.get("BLOCK_METHOD").toString());

		app.put("app_id", appDetailsRow.get("APP_ID").toString());
		app.put("app_name", appDetailsRow.get("APP_NAME").toString());
		app.put("app_version", appDetailsRow.get("APP_VERSION").toString());
		app.put("block_method", appDetailsRow.get("BLOCK_METHOD").toString());
		String lastModified = Utils.getEventTime( (Long) appDetailsRow.get("LAST_MODIFIED_TIME_IN_MS"));
		app.put("last_modified_time", lastModified);
		if (blockMethod == 1) {
			app.put("path", appDetailsRow.get("EXEC_NAME").toString());
			app.put("exec_name", "");
			app.put("md5_hash", "");
			app.put("sha256_hash", "");
			app.put("file_size", "0");
		}
		else {
			app.put("path", "");
			app.put("exec_name", appDetailsRow.get("EXEC_NAME").toString());
			app.put("md5_hash", appDetailsRow.get("MD5_HASH").toString());
			app.put("sha256_hash", appDetailsRow.get("SHA256_HASH").toString());
			app.put("file_size", appDetailsRow.get("FILE_SIZE").toString());
		}
		return app;
	}
	/**
	 * Nests "path" under path_rule_data and the hash fields under hash_rule_data, the same layout
	 * that addApplicationsToPolicy and updateApplications read back. file_size stays a string
	 * here, which org.json's getLong still parses.
	 */
	public static JSONObject constructAppDetailsJson(HashMap<String, String> appDetails) throws JSONException {
		JSONObject app = new JSONObject();
		JSONObject path_rule_data = new JSONObject();
		JSONObject hash_rule_data = new JSONObject();
		
		app.put("app_id", appDetails.get("app_id"));
		app.put("app_name", appDetails.get("app_name"));
		app.put("app_version", appDetails.get("app_version"));
		app.put("block_method", appDetails.get("block_method"));
		app.put("last_modified_time", appDetails.get("last_modified_time"));

		path_rule_data.put("path", appDetails.get("path"));

		hash_rule_data.put("exec_name", appDetails.get("exec_name"));
		hash_rule_data.put("file_size", appDetails.get("file_size"));
		hash_rule_data.put("md5_hash", appDetails.get("md5_hash"));
		hash_rule_data.put("sha256_hash", appDetails.get("sha256_hash"));
		
		app.put("path_rule_data", path_rule_data);
		app.put("hash_rule_data", hash_rule_data);
		
		return app;
	}

	/**
	 * Marks the policy as status -1 for every computer in the target group. A group of category 10
	 * is sent to resetStatusForAllCompCG. Otherwise group members are joined to Resource and all
	 * history rows of the policy are loaded once. Each member either has its matching row updated
	 * or gets a new row with its name and domain. Changed rows are saved in one update and new
	 * rows in one add. The applied time written is the policy's LAST_MODIFIED_TIME.
	 */
	public static void resetStatus(Long policyID,Long customGroupID) throws Exception {
		
		Long resourceID=0L;
		Long appliedTime=0L;
		int status=-1;
		String computerName="";
		String domainName="";

		if(isAllComputersCG(customGroupID)) {
			resetStatusForAllCompCG(policyID);	
		}
		else {
		
		appliedTime=getPolicyAppliedTime(policyID);
	
		SelectQuery query = new SelectQueryImpl(new Table("CustomGroupMemberRel"));
		query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("Resource", "NAME"));
		query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
		query.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[] { "MEMBER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"),customGroupID,QueryConstants.EQUAL));
		
		DataObject resourceDO = DataAccess.get(query);
		
		Criteria configDataIDCriteria = new Criteria(Column.getColumn("AppliedConfigHistory", "CONFIG_DATA_ID"), policyID, QueryConstants.EQUAL);
		DataObject updatedDO = DataAccess.get("AppliedConfigHistory", configDataIDCriteria);
		
		DataObject newlyAddedDO = DataAccess.constructDataObject();
		
		if((resourceDO!=null && !resourceDO.isEmpty()) && updatedDO!=null) {
			Iterator<Row> rowIterator = resourceDO.getRows("Resource");
			while(rowIterator.hasNext()) {
				Row resourceRow = rowIterator.next();
				resourceID = Long.parseLong(resourceRow.get("RESOURCE_ID").toString());
				computerName = resourceRow.get("NAME").toString();
				domainName = resourceRow.get("DOMAIN_NETBIOS_NAME").toString();
				
				Criteria criteria = new Criteria(Column.getColumn("AppliedConfigHistory", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("AppliedConfigHistory", "COMPUTER_NAME"), computerName, QueryConstants.EQUAL));
				// The match is made in memory against the loaded rows and needs both the resource
				// id and the stored computer name to agree, so a member whose NAME differs from
				// the stored one gets an extra new row.
				Row existingRow = updatedDO.getRow("AppliedConfigHistory",criteria);
				if(existingRow!=null) {
					existingRow.set("APPLIED_TIME", appliedTime);
					existingRow.set("STATUS", status);
					String remarks = getStatusRemarks(status);
					existingRow.set("REMARKS",remarks);
					existingRow.set("REMARKS_EN",remarks);
					updatedDO.updateRow(existingRow);
				}
				else {
					Row newRow = new Row("AppliedConfigHistory");
					newRow.set("RESOURCE_ID", resourceID);
					newRow.set("CONFIG_DATA_ID", policyID);
					newRow.set("APPLIED_TIME", appliedTime);
					newRow.set("STATUS", status);
					newRow.set("COMPUTER_NAME", computerName);
					newRow.set("COMPUTER_DOMAIN_NAME", domainName);
					String remarks = getStatusRemarks(status);
					newRow.set("REMARKS",remarks);
					newRow.set("REMARKS_EN",remarks);
					newlyAddedDO.addRow(newRow);
				}
			}
			DataAccess.update(updatedDO);
			DataAccess.add(newlyAddedDO);
		}
		
		}
	}

	/**
	 * Resets only history rows that already exist for the policy, giving each the policy's applied
	 * time and status -1; computers without a row get none here.
	 */
	public static void resetStatusForAllCompCG(Long policyID) throws Exception {
		
		Long appliedTime=getPolicyAppliedTime(policyID);
		int status=-1;
	
		SelectQuery query = new SelectQueryImpl(new Table("AppliedConfigHistory"));
		query.addSelectColumn(Column.getColumn("AppliedConfigHistory", "RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("AppliedConfigHistory", "HISTORY_ID"));
		query.setCriteria(new Criteria(Column.getColumn("AppliedConfigHistory", "CONFIG_DATA_ID"),policyID,QueryConstants.EQUAL));
		DataObject dataObject = DataAccess.get(query);
		
		if ((dataObject != null) && (!dataObject.isEmpty())) {
			Iterator<Row> rowIterator = dataObject.getRows("AppliedConfigHistory");
			while (rowIterator.hasNext()) {
				Row existingRow = rowIterator.next();
				existingRow.set("APPLIED_TIME", appliedTime);
				existingRow.set("STATUS", status);
				String remarks = getStatusRemarks(status);
				existingRow.set("REMARKS", remarks);
				existingRow.set("REMARKS_EN", remarks);
				dataObject.updateRow(existingRow);
			}
		DataAccess.update(dataObject);
		}
	}

	
	/**
	 * True only when a CustomGroup row with this id has GROUP_CATEGORY 10; a missing group gives
	 * false.
	 */
	public static boolean isAllComputersCG(Long customGroupId) throws DataAccessException {
		
		Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"),customGroupId,QueryConstants.EQUAL);
		criteria = criteria.and(Column.getColumn("CustomGroup","GROUP_CATEGORY"), 10,QueryConstants.EQUAL);
		
		DataObject dObj  = DataAccess.get("CustomGroup", criteria);
		
		if((dObj!=null) && !dObj.isEmpty()){
			return true;
		}
		return false;
	}

	/**
	 * Uses the policy's LAST_MODIFIED_TIME as the applied time and returns -1 when the policy is
	 * missing. updateBlockExeStatus relies on that -1 to avoid creating history for unknown ids.
	 */
	public static long getPolicyAppliedTime(Long policyID) throws DataAccessException {
		
		Long appliedTime=-1L;
		 
		SelectQuery policyQuery = new SelectQueryImpl(new Table("PolicyDetails"));
		policyQuery.addSelectColumn(Column.getColumn("PolicyDetails", "POLICY_ID"));
		policyQuery.addSelectColumn(Column.getColumn("PolicyDetails", "LAST_MODIFIED_TIME"));
		policyQuery.setCriteria(new Criteria(Column.getColumn("PolicyDetails", "POLICY_ID"),policyID,QueryConstants.EQUAL));
		DataObject policyDO = DataAccess.get(policyQuery);
		
		if(policyDO!=null && !policyDO.isEmpty()) {
			Row policyRow = policyDO.getFirstRow("PolicyDetails");
			appliedTime=Long.parseLong(policyRow.get("LAST_MODIFIED_TIME").toString());
		}
		
		return appliedTime;
	}

	/**
	 * Applies one agent report to each configuration id it lists. Nothing happens unless
	 * CONFIG_DATA_ID is present. After that every key read below must exist, or JSONException is
	 * thrown before any write. For each id the existing history row is updated, or a new row is
	 * added when the policy exists. Each write is saved on its own, so a failure partway keeps
	 * earlier ids' changes. The remarks text is computed once from the status and reused for every
	 * id.
	 */
	public static void updateBlockExeStatus(String jsonString) throws Exception {
		
		logger.log(Level.INFO,"Going to update status for : "+jsonString.toString());
		
		JSONObject statusJSON = new JSONObject(jsonString);
		if(statusJSON.has("CONFIG_DATA_ID")){
			JSONArray configDataArray=statusJSON.getJSONArray("CONFIG_DATA_ID");
			// The reported time is multiplied by 1000 before being stored; a report of 5 is saved
			// as 5000.
			Long agentAppliedTime=statusJSON.getLong("AGENT_APPLIED_TIME")*1000; 
			
			String computerName=statusJSON.getString("COMPUTER_NAME");
			Long customerId=statusJSON.getLong("CUSTOMER_ID"); 
			String customerName=statusJSON.getString("CUSTOMER_NAME");
			String domainName=statusJSON.getString("DOMAIN_NETBIOS_NAME");
			String ipAddress=statusJSON.getString("IP_ADDRESS");
			String mspName=statusJSON.getString("MSP_NAME");
			Long resourceID=statusJSON.getLong("RESOURCE_ID");
			int status=statusJSON.getInt("STATUS");
			Long configDataID=-1L;
			
			String remarks=getStatusRemarks(status);
			
			if(configDataArray.length()>0) {
				
				for(int i=0;i<configDataArray.length();i++) {

					configDataID=configDataArray.getLong(i);
					
					DataObject dataObject =  isStatusRowPresent(resourceID,configDataID);
					if(dataObject!=null && !dataObject.isEmpty()) {
						// getRow takes the first history row for this computer and configuration,
						// so if several exist only that one is updated.
						Row appliedConfigHistoryRow=dataObject.getRow("AppliedConfigHistory");
						appliedConfigHistoryRow.set("STATUS", status);
						appliedConfigHistoryRow.set("AGENT_APPLIED_TIME", agentAppliedTime);
						appliedConfigHistoryRow.set("IP_ADDRESS", ipAddress);
						appliedConfigHistoryRow.set("REMARKS",remarks);
						appliedConfigHistoryRow.set("REMARKS_EN",remarks);
						dataObject.updateRow(appliedConfigHistoryRow);
						DataAccess.update(dataObject);
					}
					else {
						Long appliedTime=getPolicyAppliedTime(configDataID);
						if(appliedTime != -1) {
							Row newRow = new Row("AppliedConfigHistory");
							newRow.set("RESOURCE_ID", resourceID);
							newRow.set("CONFIG_DATA_ID", configDataID);
							newRow.set("APPLIED_TIME", appliedTime);
							newRow.set("STATUS", status);
							newRow.set("COMPUTER_NAME", computerName);
							newRow.set("COMPUTER_DOMAIN_NAME", domainName);
							newRow.set("IP_ADDRESS", ipAddress);
							newRow.set("AGENT_APPLIED_TIME",agentAppliedTime);
							newRow.set("REMARKS",remarks);
							newRow.set("REMARKS_EN",remarks);
							
							DataObject dObj  = DataAccess.constructDataObject();
							dObj.addRow(newRow);
							DataAccess.add(dObj);
						}
					}
				}
				logger.log(Level.INFO,"Successfully updated the status for : "+computerName+" configDataIDS : "+configDataArray.toString());
			}
		}
	}

	/**
	 * Returns the loaded DataObject and not a boolean, so the caller can change the row and save
	 * it through the same object; null means no history row exists for the pair.
	 */
	private static DataObject isStatusRowPresent(Long computerID, Long configDataID) throws DataAccessException {
		
		Criteria computerIDCriteria= new Criteria(Column.getColumn("AppliedConfigHistory", "RESOURCE_ID"), computerID, QueryConstants.EQUAL);
		Criteria configDataIDCriteria=new Criteria(Column.getColumn("AppliedConfigHistory", "CONFIG_DATA_ID"), configDataID, QueryConstants.EQUAL);
		Criteria criteria = computerIDCriteria.and(configDataIDCriteria);
	    DataObject dObj = DataAccess.get("AppliedConfigHistory", criteria);
		
		if((dObj!=null) && !dObj.isEmpty()){
			dObj.getFirstRow("AppliedConfigHistory");
			return dObj;
		}
		return null;
	}




	/**
	 * Finds the collection of a policy aimed at a group with GROUP_CATEGORY 10 and GROUP_TYPE 1.
	 * The join through PolicyDetails keeps only collections that have a policy row. The first
	 * collection found is returned, or -1 when there is none.
	 */
	public static Long isAllCompCGCollnPresent() throws DataAccessException {
		
		Long collectionID=-1L;
		
		SelectQuery query = new SelectQueryImpl(new Table("CustomGroup"));
		query.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("FilterToCollection", "FILTER_ID"));
		query.addSelectColumn(Column.getColumn("FilterToCollection", "COLLECTION_ID"));
		query.addJoin(new Join("CustomGroup", "FilterToCustomGroupRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("FilterToCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("CfgDataToCollection", "PolicyDetails", new String[]{"CONFIG_DATA_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
		Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 10, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, QueryConstants.EQUAL));
		query.setCriteria(criteria);
		DataObject dObj = DataAccess.get(query);
		
		if((dObj!=null) && !dObj.isEmpty()){
			Row filterToCollectionRow = dObj.getRow("FilterToCollection");
			collectionID = (Long)filterToCollectionRow.get("COLLECTION_ID");
		}
		
		return collectionID;
	}
	
	
	/**
	 * Turns a status code into a localized message, and callers store the same text in both
	 * REMARKS and REMARKS_EN. -1 uses the "yet_to_apply" key, 0 and 10 use their own config keys,
	 * and 3 to 9, 11 and 12 use the matching dc.inv.STATUS_n key. Any other value, such as 1, 2 or
	 * 13, falls back to the "yet_to_apply" message.
	 */
	private static String getStatusRemarks(int status) throws Exception{
		
		
		switch (status) {
		
		case -1:
			return I18N.getMsg("dc.db.config.status.yet_to_apply");
		
		case 0:
			return I18N.getMsg("dc.db.config.status.succeeded");
		 		 
		case 10:
			return I18N.getMsg("dc.db.config.status.failed");
		
		case 3:
			return I18N.getMsg("dc.inv.STATUS_3");	
		case 4:
			return I18N.getMsg("dc.inv.STATUS_4");	
		case 5:
			return I18N.getMsg("dc.inv.STATUS_5");	
		case 6:
			return I18N.getMsg("dc.inv.STATUS_6");	
		case 7:
			return I18N.getMsg("dc.inv.STATUS_7");	
		case 8:
			return I18N.getMsg("dc.inv.STATUS_8");	
		case 9:
			return I18N.getMsg("dc.inv.STATUS_9");	
		case 11:
			return I18N.getMsg("dc.inv.STATUS_11");	
		case 12:
			return I18N.getMsg("dc.inv.STATUS_12");	

		default:
			return I18N.getMsg("dc.db.config.status.yet_to_apply");
		}
		
	}

}
