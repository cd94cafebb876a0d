package com.adventnet.sym.server.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the target JSON used by filters. The nesting is allTargets, then singleTargetComponent,
 * then one or more singleTargetRow objects, and each row holds rowProperties and rowValues. The
 * targetType codes used here are 2 for remote office rows, 3 for custom group rows, 4 for domain
 * rows, 8 for computers and 9 for every other resource type.
 */
public class TargetGenerationUtil
{

	/**
	 * Builds an include or exclude domain row (targetType 4). Names repeated in the input appear
	 * once, matched by exact string equality. Every entry gets order 0. idValue becomes the AD
	 * domain name when the matching managed domain is flagged as AD, and otherwise stays the
	 * entered name.
	 */
	private static JSONObject getDomainsRow(List domainList, boolean isMainTarget, boolean isExclude) throws JSONException, SyMException, DataAccessException
	{
		JSONObject mainTargetRowJSON = new JSONObject();
		JSONObject mainTargetObject = new JSONObject();
		JSONArray rowValues = new JSONArray();
		JSONObject mainTargetProperties = new JSONObject();
		int domainsCount = domainList.size();
		List existDomainList = new ArrayList();
		for (int i = 0; i < domainsCount; i++) {
			JSONObject rowValue = new JSONObject();
			String value = (String)domainList.get(i);
			String idValue = value;
			if (!existDomainList.contains(value)) {   // Trim duplicates entries.
	   			existDomainList.add(value);

				Criteria domainNameCrit = new Criteria(new Column("Resource", "NAME"), value, 0, false);
				DataObject domainDO = WANUtil.getInstance().getBranchDomainDO(domainNameCrit);
				if (domainDO != null && !domainDO.isEmpty()) {
					Row managedDomainRow = domainDO.getFirstRow("ManagedDomain");
					boolean isADDomain = ((Boolean) managedDomainRow.get("IS_AD_DOMAIN")).booleanValue();
					if (isADDomain) {
						idValue = (String) managedDomainRow.get("AD_DOMAIN_NAME");
					}
				}
				rowValue.put("targetDisplayText", value);
				rowValue.put("enteredValue", value);
				rowValue.put("order", 0);
				rowValue.put("isTargetValid", true);
				rowValue.put("idValue", idValue);
				rowValues.put(rowValue);
			}
		}
		mainTargetProperties.put("isMainTarget", isMainTarget);
		mainTargetProperties.put("targetType", 4);
		mainTargetProperties.put("isExclude", isExclude);
		mainTargetObject.put("rowProperties", mainTargetProperties);
		mainTargetObject.put("rowValues", rowValues);
		mainTargetRowJSON.put("singleTargetRow", mainTargetObject);
		return mainTargetRowJSON;
	}

	/**
	 * Builds an exclude row listing every domain of the branch office except the domain the main
	 * row includes. FILTER_TYPE_VALUE must parse as a long, and the main row's DOMAIN_NETBIOS_NAME
	 * must be non-null.
	 */
	private static JSONObject getExludeDomainRowForRO(Row mainTargetRow) throws JSONException, SyMException, DataAccessException
	{
		JSONObject mainTargetRowJSON = new JSONObject();
		JSONObject mainTargetObject = new JSONObject();
		JSONArray rowValues = new JSONArray();
		JSONObject mainTargetProperties = new JSONObject();
		String includeValue = (String) mainTargetRow.get("DOMAIN_NETBIOS_NAME");
		String roID = (String) mainTargetRow.get("FILTER_TYPE_VALUE");
		Criteria roIDCrit = new Criteria(new Column("BranchToDomainRel", "BRANCH_OFFICE_ID"), Long.valueOf(Long.parseLong(roID)), 0);
		DataObject domainDO =  WANUtil.getInstance().getBranchDomainDO(roIDCrit);
		if (!domainDO.isEmpty()) {
			Iterator mdIter = domainDO.getRows("ManagedDomain");
			Iterator resourceIter = domainDO.getRows("Resource");
			int order = 0;
			// ManagedDomain and Resource rows are paired by position, so both must come back in
			// the same order. Extra rows in the longer list are ignored.
			while(mdIter.hasNext() && resourceIter.hasNext()) {
				JSONObject rowValue = new JSONObject();
				Row managedDomainRow = (Row) mdIter.next();
				Row resourceRow = (Row) resourceIter.next();
				String value = (String) resourceRow.get("DOMAIN_NETBIOS_NAME");
				String idValue = (String) managedDomainRow.get("AD_DOMAIN_NAME");
				if (!includeValue.equalsIgnoreCase(value)) {
					//exclude only if we found difference.
					rowValue.put("targetDisplayText", value);
					rowValue.put("enteredValue", value);
					rowValue.put("order", order++);
					rowValue.put("isTargetValid", true);
					rowValue.put("idValue", idValue);
					rowValues.put(rowValue);
				}
			}
		}
		// When no other domain remains, an empty object without singleTargetRow is returned, so
		// callers must check for that key.
		if (rowValues.length() > 0) {
			mainTargetProperties.put("isMainTarget", false);
			mainTargetProperties.put("targetType", 4);
			mainTargetProperties.put("isExclude", true);
			mainTargetObject.put("rowProperties", mainTargetProperties);
			mainTargetObject.put("rowValues", rowValues);
			mainTargetRowJSON.put("singleTargetRow", mainTargetObject);
		}
		return mainTargetRowJSON;
	}

	/**
	 * Builds the main remote office row (targetType 2) for the branch id held in
	 * FILTER_TYPE_VALUE. The id string itself is used as idValue.
	 */
	private static JSONObject getRemoteOfficeRow(Row mainTargetRow) throws JSONException, DataAccessException {
		JSONObject mainTargetRowJSON = new JSONObject();
		JSONObject mainTargetObject = new JSONObject();
		int filterTypeInt = ((Integer) mainTargetRow.get("FILTER_TYPE")).intValue();
		JSONArray rowValues = new JSONArray();
		JSONObject rowValue = new JSONObject();
		JSONObject mainTargetProperties = new JSONObject();

		String roID = (String) mainTargetRow.get("FILTER_TYPE_VALUE");
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
		selectQuery.addSelectColumn(new Column(null, "*"));
		selectQuery.setCriteria(new Criteria(new Column("BranchOfficeDetails", "BRANCH_OFFICE_ID"),Long.valueOf(Long.parseLong(roID)), 0));
		DataObject roDO = SyMUtil.getPersistence().get(selectQuery);
		String value = (String)roDO.getFirstRow("BranchOfficeDetails").get("BRANCH_OFFICE_NAME");

		rowValue.put("targetDisplayText", value);
		rowValue.put("enteredValue", value);
		rowValue.put("order", 0);
		rowValue.put("isTargetValid", true);
		rowValue.put("idValue", roID);
		rowValues.put(rowValue);

		mainTargetProperties.put("isMainTarget", true);
		mainTargetProperties.put("targetType", 2);
		mainTargetProperties.put("isExclude", false);
		mainTargetObject.put("rowProperties", mainTargetProperties);
		mainTargetObject.put("rowValues", rowValues);
		mainTargetRowJSON.put("singleTargetRow",mainTargetObject);

		return mainTargetRowJSON;
	}

	/**
	 * The first row of the component is a parent row: a custom group, remote office or domain row.
	 * The resource row is always appended last and is marked main only when no parent row was
	 * added. That happens only for non-computer targets when the user has no custom group mapping
	 * and the edition is not enterprise.
	 */
	public JSONObject generateTargetJsonFromResIDList(String targetTypeStr, List<Long> resourceIDList,Long loginID) throws JSONException, DataAccessException, SyMException
	{
		JSONObject targetData = new JSONObject();
		JSONArray allTargets = new JSONArray();
		int targetType;
		if(targetTypeStr.equalsIgnoreCase("Computer")){
			targetType = 8;
		} else {
			targetType = 9;
		}
		// A custom group mapping takes precedence over both the remote office branch and the
		// edition check below.
		boolean isTechMappedWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
		boolean isTechMappedWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
		Boolean isMainTarget = Boolean.TRUE;
		String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion();
			String licenseType = DCLicenseHandler.getInstance().getLicenseType();
			String productType = DCLicenseHandler.getInstance().getProductType();
			// Defaults to enterprise when no license version is set. Otherwise a free ("F")
			// license is never enterprise. Other licenses are enterprise when the product is one
			// of the listed ones or the license type is "T". productType and licenseType must be
			// non-null whenever licenseVersion is set.
			boolean isEnterPriseEdition = Boolean.TRUE;
			if (licenseVersion != null) {
				if((!productType.equalsIgnoreCase("Enterprise")
						&& !productType.equalsIgnoreCase("UEM")
						&& !productType.equalsIgnoreCase("Patch")
						&& !productType.equalsIgnoreCase("Tools_Professional")
						&& !licenseType.equalsIgnoreCase("T")) ||(licenseType.equalsIgnoreCase("F"))) {
					isEnterPriseEdition = Boolean.FALSE;
				}
			}
			JSONArray singleFilterComponent = new JSONArray();
			if (targetTypeStr.equalsIgnoreCase("Computer")) {
				if (isTechMappedWithCG) {
					Long[] resourceArr = resourceIDList.toArray(new Long[resourceIDList.size()]);
					List cgList = FilterHandler.getInstance().getCGListForResource(resourceArr,loginID);
					JSONObject mainTargetRowObject = new JSONObject();
					JSONObject mainTargetRow = new JSONObject();
					mainTargetRow = createCGTargetRow(isMainTarget, 3,cgList);
					mainTargetRowObject.put("singleTargetRow", mainTargetRow);
					singleFilterComponent.put(mainTargetRowObject);
				} else {
					Long[] resourceArr = resourceIDList.toArray(new Long[resourceIDList.size()]);
					List roList = FilterHandler.getInstance().getRoListForResource(resourceArr);
					JSONObject mainTargetRowObject = new JSONObject();
					JSONObject mainTargetRow = new JSONObject();
					mainTargetRow = createROTargetRow(isMainTarget, 2, roList);
					mainTargetRowObject.put("singleTargetRow", mainTargetRow);
					singleFilterComponent.put(mainTargetRowObject);
				}
				// The computer branch always adds a parent row, so the resource row appended below
				// is never the main target here.
				isMainTarget = Boolean.FALSE;
			} else {
				if (isTechMappedWithCG) {
					Long[] resourceArr = resourceIDList.toArray(new Long[resourceIDList.size()]);
					List domainList = FilterHandler.getInstance().getDomainsListForResource(resourceArr);
					List cgList = FilterHandler.getInstance().getCGListForDomain(domainList,loginID);
					JSONObject mainTargetRowObject = new JSONObject();
					JSONObject mainTargetRow = new JSONObject();
					mainTargetRow = createCGTargetRow(isMainTarget, 3,cgList);
					mainTargetRowObject.put("singleTargetRow", mainTargetRow);
					singleFilterComponent.put(mainTargetRowObject);
					isMainTarget = Boolean.FALSE;
				}
				else if (isEnterPriseEdition) {
					Long[] resourceArr = resourceIDList.toArray(new Long[resourceIDList.size()]);
					List domainList = FilterHandler.getInstance().getDomainsListForResource(resourceArr);
					JSONObject mainTargetRowObject = new JSONObject();
					JSONObject mainTargetRow = new JSONObject();
					mainTargetRow = createDomainTargetRow(isMainTarget, 4, domainList);
					mainTargetRowObject.put("singleTargetRow", mainTargetRow);
					singleFilterComponent.put(mainTargetRowObject);
					isMainTarget = Boolean.FALSE;
				}
			}
			JSONObject singleTargetRowObject = new JSONObject();
			JSONObject singleTargetRow = new JSONObject();
			singleTargetRow = createTargetRow(isMainTarget,targetType,resourceIDList);
			singleTargetRowObject.put("singleTargetRow",singleTargetRow);
			singleFilterComponent.put(singleTargetRowObject);
			JSONObject singleTargetCompObject =  new JSONObject();
			singleTargetCompObject.put("singleTargetComponent", singleFilterComponent);
			allTargets.put(singleTargetCompObject);
			targetData.put("allTargets", allTargets);
		return targetData;
	}
	
	/**
	 * Each list element is either a Long resource id or a Hashtable of custom group details. The
	 * check is for the exact class, so any other type goes to the Hashtable cast. Orders run from
	 * 1 in list order.
	 */
	public JSONObject createTargetRow(Boolean isMainTarget,int targetType,List resourceIDList) throws JSONException, DataAccessException
	{
		JSONObject singleTargetRow = new JSONObject();
		JSONObject rowProperties = new JSONObject();
		JSONArray rowValues = new JSONArray();
		rowProperties.put("isMainTarget", isMainTarget);
		boolean isExclude = Boolean.FALSE;
		rowProperties.put("isExclude",isExclude);
		rowProperties.put("targetType",targetType);
		String id,value,domain;
		int rowValueOrder = 1;
		int resourceCount = resourceIDList.size();
		for (int i = 0; i < resourceCount; i++) {
			JSONObject rowValue = new JSONObject();
			Object resourceObject = resourceIDList.get(i);
			if(resourceObject.getClass().equals(Long.class)){
				id = String.valueOf(resourceObject);
				Row resourceDetails = new Row("Resource");
				resourceDetails.set("RESOURCE_ID", resourceObject);
				DataObject dobj = SyMUtil.getPersistence().get("Resource", resourceDetails);
				Row mcDetails = new Row("ManagedComputer");
				mcDetails.set("RESOURCE_ID", resourceObject);
				DataObject dobj1 = SyMUtil.getPersistence().get("ManagedComputer", mcDetails);
				Row resourceRow = dobj.getFirstRow("Resource");
				if(!dobj1.isEmpty()){
					Row mcRow = dobj1.getFirstRow("ManagedComputer");
					// A managed computer's FULL_NAME is preferred. The plain Resource NAME is used
					// only when no ManagedComputer row exists.
					value = (String) mcRow.get("FULL_NAME");
				} else {
					value = (String) resourceRow.get("NAME");
				}
				domain = (String) resourceRow.get("DOMAIN_NETBIOS_NAME");
			} else {
				Hashtable cgDetails = (Hashtable)resourceObject;
				id = String.valueOf(cgDetails.get("CUSTOM_GP_ID"));
				value = String.valueOf(cgDetails.get("CUSTOM_GP_NAME"));
				domain = String.valueOf(cgDetails.get("CUSTOM_GP_DOMAIN"));
			}
			rowValue.put("order", rowValueOrder);
			rowValue.put("isTargetValid", true);
			rowValue.put("idValue", id);
			rowValue.put("targetDisplayText", value);
			// With domain "CORP" and name "pc01", enteredValue is "CORP/pc01". With
			// DOMAIN_NOT_APPLICABLE it is just "pc01", and no domain key is written.
			if (!domain.equals("DOMAIN_NOT_APPLICABLE")) {
				rowValue.put("domain", domain);
				rowValue.put("enteredValue", domain + "/" + value);
			} else {
				rowValue.put("enteredValue", value);
			}
			rowValueOrder++;
			rowValues.put(rowValue);
		}
		singleTargetRow.put("rowProperties",rowProperties);
		singleTargetRow.put("rowValues",rowValues);
		return singleTargetRow;
	}
	
	/**
	 * Unlike getDomainsRow, duplicates are kept and orders run 1..n. The domain lookup must return
	 * a non-null DataObject here.
	 */
	public JSONObject createDomainTargetRow(Boolean isMainTarget,int targetType,List domainList) throws JSONException, DataAccessException, SyMException
	{
		JSONObject singleTargetRow = new JSONObject();
		JSONObject rowProperties = new JSONObject();
		JSONArray rowValues = new JSONArray();
		rowProperties.put("isMainTarget", isMainTarget);
		boolean isExclude = Boolean.FALSE;
		rowProperties.put("isExclude",isExclude);
		rowProperties.put("targetType",targetType);
		String netbiosName;
		String value = null;
		String idValue = null;
		int rowValueOrder = 1;
		int resourceCount = domainList.size();
		for (int i = 0; i < resourceCount; i++) {
			JSONObject rowValue = new JSONObject();
			 netbiosName =(String)domainList.get(i);
			 value = netbiosName;
			 idValue = netbiosName;
			 Criteria domainNameCrit = new Criteria(new Column("Resource", "NAME"), netbiosName, 0, false);
			 DataObject domainDO = WANUtil.getInstance().getBranchDomainDO(domainNameCrit);
			 if (!domainDO.isEmpty()) {
				 Row managedDomainRow = domainDO.getFirstRow("ManagedDomain");
				 boolean isADDomain = ((Boolean) managedDomainRow.get("IS_AD_DOMAIN")).booleanValue();
				 if (isADDomain) {
					 idValue =(String) managedDomainRow.get("AD_DOMAIN_NAME");
				 }
			 }
			rowValue.put("order", rowValueOrder);
			rowValue.put("idValue", idValue);
			rowValue.put("targetDisplayText", value);
			rowValue.put("enteredValue", value);
			rowValue.put("isTargetValid", true);
			rowValueOrder++;
			rowValues.put(rowValue);
		}
		singleTargetRow.put("rowProperties",rowProperties);
		singleTargetRow.put("rowValues",rowValues);
		return singleTargetRow;
	}
	
	/**
	 * Elements are Long branch office ids, looked up for their name, or Hashtables carrying
	 * REMOTE_OFF_ID and REMOTE_OFF_NAME.
	 */
	public JSONObject createROTargetRow(Boolean isMainTarget,int targetType,List resourceIDList) throws JSONException, DataAccessException
	{
		JSONObject singleTargetRow = new JSONObject();
		JSONObject rowProperties = new JSONObject();
		JSONArray rowValues = new JSONArray();
		rowProperties.put("isMainTarget", isMainTarget);
		boolean isExclude = Boolean.FALSE;
		rowProperties.put("isExclude",isExclude);
		rowProperties.put("targetType",targetType);
		String id,value;
		int rowValueOrder = 1;
		int resourceCount = resourceIDList.size();
		for (int i = 0; i < resourceCount; i++) {
			JSONObject rowValue = new JSONObject();
			Object roObject = resourceIDList.get(i);
			if(roObject.getClass().equals(Long.class)){
				id = String.valueOf(roObject);
				Row resourceDetails = new Row("BranchOfficeDetails");
				resourceDetails.set("BRANCH_OFFICE_ID", roObject);
				DataObject dobj = SyMUtil.getPersistence().get("BranchOfficeDetails", resourceDetails);
				Row resourceRow = dobj.getFirstRow("BranchOfficeDetails");
				value = (String) resourceRow.get("BRANCH_OFFICE_NAME");
			} else {
				Hashtable roDetails = (Hashtable)roObject;
				id = String.valueOf(roDetails.get("REMOTE_OFF_ID"));
				value = String.valueOf(roDetails.get("REMOTE_OFF_NAME"));
			}
			rowValue.put("order", rowValueOrder);
			rowValue.put("idValue", id);
			rowValue.put("targetDisplayText", value);
			rowValue.put("enteredValue", value);
			rowValue.put("isTargetValid", true);
			rowValueOrder++;
			rowValues.put(rowValue);
		}
		singleTargetRow.put("rowProperties",rowProperties);
		singleTargetRow.put("rowValues",rowValues);
		return singleTargetRow;
	}
	
	/**
	 * Only Long resource ids produce entries, and other element types are skipped.
	 */
	public static JSONObject createCGTargetRow(Boolean isMainTarget,int targetType,List cgIdLIst) throws JSONException, DataAccessException
	{
		JSONObject singleTargetRow = new JSONObject();
		JSONObject rowProperties = new JSONObject();
		JSONArray rowValues = new JSONArray();
		rowProperties.put("isMainTarget", isMainTarget);
		boolean isExclude = Boolean.FALSE;
		rowProperties.put("isExclude",isExclude);
		rowProperties.put("targetType",targetType);
		String id,value;
		int rowValueOrder = 1;
		int cgCount = cgIdLIst.size();
		for (int i = 0; i < cgCount; i++) {
			JSONObject rowValue = new JSONObject();
			Object roObject = cgIdLIst.get(i);
			if(roObject.getClass().equals(Long.class)){
				id = String.valueOf(roObject);
				Row resourceDetails = new Row("Resource");
				resourceDetails.set("RESOURCE_ID", roObject);
				DataObject dobj = SyMUtil.getPersistence().get("Resource", resourceDetails);
				Row resourceRow = dobj.getFirstRow("Resource");
				value = (String) resourceRow.get("NAME");
				rowValue.put("order", rowValueOrder);
				rowValue.put("idValue", id);
				rowValue.put("targetDisplayText", value);
				rowValue.put("enteredValue", value);
				rowValue.put("isTargetValid", true);
				// The order is advanced only when an entry is added, so orders stay contiguous
				// even when elements are skipped.
				rowValueOrder++;
				rowValues.put(rowValue);
			}
		}
		singleTargetRow.put("rowProperties",rowProperties);
		singleTargetRow.put("rowValues",rowValues);
		return singleTargetRow;
	}

}
