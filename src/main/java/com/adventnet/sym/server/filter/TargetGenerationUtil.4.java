package com.adventnet.sym.server.filter;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.util.SyMUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON descriptions of filter targets from the DTRefineTargetMapping, DTTargetsList,
 * DTTargetsScope and DTTargetValues tables. It also reads per-login scope, remote office and
 * custom group mappings.
 */
public class TargetGenerationUtil {
    
    private static Logger out = Logger.getLogger("ConfigLogger");
    
    /**
     * Returns one entry per PARENT_TARGET_ID, each holding its REFINE_TARGET_IDs grouped by
     * REFINE_TYPE. Any exception is logged and whatever was built so far is returned, so the
     * result may be empty but is never null.
     */
    public static JSONArray getTargetMapping(String configType) {
        JSONArray targetMapping = new JSONArray();
        
        SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("DTRefineTargetMapping"));
        Criteria criteria = null;
        String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion();
        String licenseType = DCLicenseHandler.getInstance().getLicenseType();
        String productType = DCLicenseHandler.getInstance().getProductType();
        boolean isEnterPriseEdition = Boolean.FALSE;
        CustomerInfoUtil.isPMP();
        // Without a license version the enterprise mapping is used
        if (licenseVersion == null || ((productType.equalsIgnoreCase("Enterprise") || productType.equalsIgnoreCase("UEM") || productType.equalsIgnoreCase("Patch") || productType.equalsIgnoreCase("Tools_Professional") || licenseType.equalsIgnoreCase("T")) && !licenseType.equalsIgnoreCase("F"))) {
            // A null licenseVersion short-circuits, so productType and licenseType are only read
            // when it is set, and then both must be non-null. This runs before the try, so a
            // NullPointerException here reaches the caller. A licenseType of T selects this branch
            // for any product type.
            isEnterPriseEdition = Boolean.TRUE;
            criteria = new Criteria(new Column("DTRefineTargetMapping", "PRODUCT_TYPE"), new Integer[] { 0, 2 }, 8);
        }
        else {
            // Outside the enterprise branch, PRODUCT_TYPE is matched against 0 and 1 instead of 0
            // and 2.
            criteria = new Criteria(new Column("DTRefineTargetMapping", "PRODUCT_TYPE"), new Integer[] { 0, 1 }, 8);
        }
        
        query.addSelectColumn(new Column((String)null, "*"));        
        query.setCriteria(criteria);
        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
            if (!resultDO.isEmpty()) {
                // The REFINE_TYPE changes below only touch the fetched DataObject; this method
                // writes nothing back to the table.
                if(!isEnterPriseEdition){
                    Criteria domainTypeCriteria = new Criteria(new Column("DTRefineTargetMapping", "PARENT_TARGET_ID"), 4, 0);
                    Iterator domainBasedRows = resultDO.getRows("DTRefineTargetMapping",domainTypeCriteria);
                    while(domainBasedRows.hasNext()){
                        Row row = (Row) domainBasedRows.next();
                        Long targetID = (Long) row.get("REFINE_TARGET_ID");
                        // These comparisons unbox the Long, so a null REFINE_TARGET_ID throws and
                        // the method returns an empty array.
                        if (targetID == 6 || targetID == 7 || targetID == 8 || targetID == 9 || targetID == 5 || targetID == 3) {
                            row.set("REFINE_TYPE",2);
                            resultDO.updateRow(row);
                        }
                    }
                }
                // A null configType throws here and is caught, giving an empty result.
                if(configType.equalsIgnoreCase("User")){
                    Criteria refineTypeCriteria = new Criteria(new Column("DTRefineTargetMapping", "REFINE_TARGET_ID"), 8, 0);
                    Iterator compRefineBasedRows = resultDO.getRows("DTRefineTargetMapping",refineTypeCriteria);
                    while(compRefineBasedRows.hasNext()){
                        Row row = (Row) compRefineBasedRows.next();
                        Long targetID = (Long) row.get("PARENT_TARGET_ID");
                        if (targetID == 4 || targetID == 2 || targetID == 3) {
                            row.set("REFINE_TYPE",2);
                            resultDO.updateRow(row);
                        }
                    }
                }
                // Parents and refine types appear in the order first met in resultDO. For example,
                // rows (parent 4, type 1, id 6), (parent 4, type 2, id 7) and (parent 4, type 1,
                // id 8) give one parent entry with type 1 holding [6, 8] and type 2 holding [7].
                Iterator targetRows = resultDO.getRows("DTRefineTargetMapping");
                ArrayList<Long> parentIDList = new ArrayList<Long>();
                while (targetRows.hasNext()) {
                    Row row = (Row) targetRows.next();
                    Long parentTargetID = (Long) row.get("PARENT_TARGET_ID");
                    if(!parentIDList.contains(parentTargetID)){
                        parentIDList.add(parentTargetID);
                        Criteria setParentTargetIDCrit = new Criteria(new Column("DTRefineTargetMapping", "PARENT_TARGET_ID"), parentTargetID, 0);
                        Iterator rowsForGivenTargetID = resultDO.getRows("DTRefineTargetMapping",setParentTargetIDCrit);
                        
                        JSONArray targetGroup = new JSONArray();
                        ArrayList<Integer> refineTypeList = new ArrayList<Integer>();
                        while(rowsForGivenTargetID.hasNext()){
                            Row rowWithTargetScope = (Row) rowsForGivenTargetID.next();
                            // The cast matches the Integer values set above, and a null
                            // REFINE_TYPE throws.
                            int refineType = (Integer)rowWithTargetScope.get("REFINE_TYPE");
                            if(!refineTypeList.contains(refineType)){
                                refineTypeList.add(refineType);
                                Criteria setRefineTypeCrit = new Criteria(new Column("DTRefineTargetMapping", "REFINE_TYPE"), refineType, 0);
                                setRefineTypeCrit = setParentTargetIDCrit.and(setRefineTypeCrit);
                                Iterator rowsForGivenRefineTypeAndTargetID = resultDO.getRows("DTRefineTargetMapping",setRefineTypeCrit);
                                
                                JSONArray refineTargetList = new JSONArray();

                                while(rowsForGivenRefineTypeAndTargetID.hasNext()){
                                    Row rowWithTargetType = (Row) rowsForGivenRefineTypeAndTargetID.next();
                                    Long refineTargetID = (Long)rowWithTargetType.get("REFINE_TARGET_ID");
                                    refineTargetList.put(refineTargetID);
                                }
                                JSONObject targetGroupObject = new JSONObject();
                                targetGroupObject.put("refineType",refineType);
                                targetGroupObject.put("refineTargetList",refineTargetList);
                                targetGroup.put(targetGroupObject);
                            }
                        }
                        JSONObject targetName = new JSONObject();
                        targetName.put("parentTargetID",parentTargetID);
                        targetName.put("refineTargetDetails",targetGroup);
                        targetMapping.put(targetName);
                    }
                }
            }
       
        }
        catch (Exception ex) {
            out.log(Level.SEVERE, "Caught exception while getting isADDomain value ", ex);
        }    
        return targetMapping;
    }
    
    /**
     * Returns one JSON object per target row, ordered by DISPLAY_ORDER. A null configType, or a
     * missing licence value as described in getTargetMapping, throws before the try. Failures
     * inside the try are logged and the rows built so far are returned.
     */
    public static JSONArray getTargetNames(String configType, Long loginID, int platFormID) throws JSONException, DataAccessException {
        JSONArray targetNames = new JSONArray();
        
        SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("DTTargetsList"));
        query.addJoin(new Join("DTTargetsList", "DTTargetsScope", new String[] { "TARGET_ID" }, new String[] { "TARGET_ID" }, 2));
        
        int configTypeIsNot;
        // The match is case-insensitive, and any value other than Computer, including User, yields
        // 1. That value also decides the target 8 override below.
        if (configType.equalsIgnoreCase("Computer")) {
            configTypeIsNot = 2;
        }
        else {
            configTypeIsNot = 1;
        }        
        String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion();
        String licenseType = DCLicenseHandler.getInstance().getLicenseType();
        String productType = DCLicenseHandler.getInstance().getProductType();
        
        Criteria criteria = new Criteria(new Column("DTTargetsList", "CONFIG_TYPE"), configTypeIsNot, 1);
        boolean isEnterpriseEdition = Boolean.FALSE;
        CustomerInfoUtil.isPMP();
        // Without a license version the enterprise targets are used
        if (licenseVersion == null || ((productType.equalsIgnoreCase("Enterprise") || productType.equalsIgnoreCase("UEM") || productType.equalsIgnoreCase("Patch") || productType.equalsIgnoreCase("Tools_Professional") || licenseType.equalsIgnoreCase("T")) && !licenseType.equalsIgnoreCase("F"))) {
            // Enterprise editions match PRODUCT_TYPE 2 and the others match 1.
            isEnterpriseEdition = Boolean.TRUE;
            criteria = criteria.and(new Criteria(new Column("DTTargetsScope", "PRODUCT_TYPE"), 2, 0));
        }
        else {
            criteria = criteria.and(new Criteria(new Column("DTTargetsScope", "PRODUCT_TYPE"), 1, 0));
        }
        
        // Stays 0 when loginID is null or the login has no DCLoginExtn row, and then no
        // LOGIN_SCOPE filter is added.
        Long loginScope = 0L;
        if (loginID != null) {
            loginScope = getLoginScope(loginID);
            Criteria rbcaCriteria = null;
            // Unboxing means a null SCOPE from getLoginScope throws here, outside the try.
            if (loginScope != 0L) {
                if (loginScope == 2L) {
                    rbcaCriteria = new Criteria(new Column("DTTargetsScope", "LOGIN_SCOPE"), new Integer[] { 0, 2 }, 8);
                }
                else if (loginScope == 1L) {
                    rbcaCriteria = new Criteria(new Column("DTTargetsScope", "LOGIN_SCOPE"), new Integer[] { 0, 1 }, 8);
                }                
                criteria = criteria.and(rbcaCriteria);
            }
        }
        // Platforms 2 and 3 get the IS_ENTERPRISE_ONLY condition, and platform 2 also gets a
        // condition on TARGET_ID 13.
        if (platFormID == 2 || platFormID == 3) {
            Criteria mspCriteria = null;
            mspCriteria = new Criteria(new Column("DTTargetsList", "IS_ENTERPRISE_ONLY"), 1, 1);
            criteria = criteria.and(mspCriteria);
        }
        
        if (platFormID == 2) {
            Criteria osArchCriteria = null;            
            osArchCriteria = new Criteria(new Column("DTTargetsList", "TARGET_ID"), 13, 1);
            criteria = criteria.and(osArchCriteria);
        }
        
        query.addSelectColumn(new Column((String)null, "*"));
        query.setCriteria(criteria);
        // The sort fixes the order of the returned targets, ascending by DISPLAY_ORDER.
        query.addSortColumn(new SortColumn(new Column("DTTargetsScope", "DISPLAY_ORDER"), true));
        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
            if (!resultDO.isEmpty()) {
                Iterator targetRows = resultDO.getRows("DTTargetsList");
                Iterator targetScopeRows = resultDO.getRows("DTTargetsScope");
                // The n-th DTTargetsList row is paired with the n-th DTTargetsScope row. The
                // pairing relies on both tables' rows coming back in matching order, and the loop
                // stops at the shorter of the two.
                while (targetRows.hasNext() && targetScopeRows.hasNext()) {
                    Row row = (Row) targetRows.next();
                    Row scopeRow = (Row) targetScopeRows.next();
                    Long targetID = (Long) row.get("TARGET_ID");
                    int targetScope;
                    // With no login scope, enterprise editions force targets 2 and 3 to 0 and read
                    // the rest from IS_MAIN_TARGET. Scope 2 marks only target 2 as 1 and scope 1
                    // marks only target 3.
                    if (loginID == null || loginScope == 0L) {
                        if (isEnterpriseEdition) {
                            if (targetID == 2 || targetID == 3) {
                                targetScope = 0;
                            }
                            else {
                                targetScope = (int)scopeRow.get("IS_MAIN_TARGET");
                            }
                        }
                        else {
                            targetScope = (int)scopeRow.get("IS_MAIN_TARGET");
                        }
                    }
                    else if (loginScope == 2L) {
                        if (targetID == 2) {
                            targetScope = 1;
                        }
                        else {
                            targetScope = 0;
                        }
                    }
                    else if (loginScope == 1L) {
                        if (targetID == 3) {
                            targetScope = 1;
                        }
                        else {
                            targetScope = 0;
                        }
                    }
                    else {
                        targetScope = 0;
                    }                    
                    // For any non-Computer config type, target 8 is always 0, whatever was chosen
                    // above.
                    if (configTypeIsNot == 1 && targetID == 8) {
                        targetScope = 0;
                    }
                    String groupNameI18N = (String) row.get("GROUP_NAME_I18N");
                    String targetName = (String) row.get("TARGET_NAME");
                    String dispNameI18n = (String) row.get("DISPLAY_NAME_I18N");
                    // These unboxing casts throw on a null column value, which ends the loop with
                    // a partial list.
                    int valueBrowseType = (int)row.get("VALUE_BROWSE_TYPE");
                    int displayOrder = (int)scopeRow.get("DISPLAY_ORDER");
                    boolean isADTarget = (boolean) row.get("IS_AD_TARGET");
                    JSONObject targetTypeDetails = new JSONObject();
                    // targetID, valueBrowseType and displayOrder are sent as strings, while
                    // targetScope stays an int and isADTarget a boolean.
                    targetTypeDetails.put("targetID", String.valueOf(targetID));
                    targetTypeDetails.put("targetName", targetName);
                    targetTypeDetails.put("dispNameI18n", dispNameI18n);
                    targetTypeDetails.put("valueBrowseType", String.valueOf(valueBrowseType));
                    targetTypeDetails.put("displayOrder", String.valueOf(displayOrder));
                    targetTypeDetails.put("groupName", groupNameI18N);
                    targetTypeDetails.put("targetScope", targetScope);
                    targetTypeDetails.put("isADTarget", isADTarget);
                    targetNames.put(targetTypeDetails);
                }
            }
        }
        catch (Exception ex) {
            out.log(Level.SEVERE, "Caught exception while getting isADDomain value ", ex);
        }
        
        return targetNames;
    }
    
    /**
     * Returns the BRANCH_OFFICE_ID values mapped to the login, or an empty list when none exist.
     */
    public static List getROInScope(final Long loginID) throws DataAccessException {
        List roList = new ArrayList();
        Row roMappingForUser = new Row("UserRemoteOfficeMapping");
        roMappingForUser.set("LOGIN_ID", loginID);
        DataObject dobj = SyMUtil.getPersistence().get("UserRemoteOfficeMapping", roMappingForUser);
        if (!dobj.isEmpty()) {
            Iterator<Row> roMappingIter = dobj.getRows("UserRemoteOfficeMapping");
            while (roMappingIter.hasNext()) {
                final Row roMappingRow = roMappingIter.next();
                roList.add(roMappingRow.get("BRANCH_OFFICE_ID"));
            }
        }
        return roList;
    }
    
    /**
     * Returns the GROUP_RESOURCE_ID values mapped to the login, or an empty list when none exist.
     */
    public static List getCGInScope(final Long loginID) throws DataAccessException {
        List cgList = new ArrayList();
        final Row roMappingForUser = new Row("UserCustomGroupMapping");
        roMappingForUser.set("LOGIN_ID", loginID);
        final DataObject dobj = SyMUtil.getPersistence().get("UserCustomGroupMapping", roMappingForUser);
        if (!dobj.isEmpty()) {
            final Iterator<Row> roMappingIter = dobj.getRows("UserCustomGroupMapping");
            while (roMappingIter.hasNext()) {
                final Row roMappingRow = roMappingIter.next();
                cgList.add(roMappingRow.get("GROUP_RESOURCE_ID"));
            }
        }
        return cgList;
    }
    
    /**
     * Returns 0 when the login has no DCLoginExtn row. Otherwise it returns the stored SCOPE,
     * which callers unbox.
     */
    public static Long getLoginScope(final Long loginID) throws DataAccessException {
        final Row loginExtnRow = new Row("DCLoginExtn");
        loginExtnRow.set("LOGIN_ID", loginID);
        final DataObject dobj = SyMUtil.getPersistence().get("DCLoginExtn", loginExtnRow);
        if (dobj.isEmpty()) {
            return 0L;
        }
        final Row loginScope = dobj.getFirstRow("DCLoginExtn");
        return (Long) loginScope.get("SCOPE");
    }
    
    /**
     * Returns one entry per TARGET_ID for the platform, with values grouped by translated group
     * name. Errors are logged and the partial array is returned.
     */
    public static JSONArray getTargetValues(final Integer platFormID) {
        final JSONArray targetValues = new JSONArray();
        final SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("DTTargetValues"));
        query.addSelectColumn(new Column((String)null, "*"));
        final Criteria platFormCrit = new Criteria(Column.getColumn("DTTargetValues", "PLATFORM_ID"), platFormID, 0);
        query.setCriteria(platFormCrit);
        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
            if (!resultDO.isEmpty()) {
                final Iterator targetRows = resultDO.getRows("DTTargetValues");
                final ArrayList<Long> targetIDlist = new ArrayList<Long>();
                while (targetRows.hasNext()) {
                    final Row row = (Row) targetRows.next();
                    final Long targetID = (Long) row.get("TARGET_ID");
                    if (!targetIDlist.contains(targetID)) {
                        targetIDlist.add(targetID);
                        final Criteria setScopeCrit = new Criteria(new Column("DTTargetValues", "TARGET_ID"), targetID, 0);
                        final Iterator rowsForGivenTargetID = resultDO.getRows("DTTargetValues", setScopeCrit);
                        final JSONArray targetGroup = new JSONArray();
                        final ArrayList<String> groupList = new ArrayList<String>();
                        while (rowsForGivenTargetID.hasNext()) {
                            final Row rowWithTargetScope = (Row) rowsForGivenTargetID.next();
                            final String groupNameI18N = (String)rowWithTargetScope.get("GROUP_NAME_I18N");
                            final String groupName = I18N.getMsg(groupNameI18N, new Object[0]);
                            // Groups are deduplicated on the translated text but fetched by
                            // GROUP_NAME_I18N key. If two keys translate to the same text, only
                            // the first key's values appear.
                            if (!groupList.contains(groupName)) {
                                groupList.add(groupName);
                                Criteria setGroupCrit = new Criteria(new Column("DTTargetValues", "GROUP_NAME_I18N"), groupNameI18N, 0);
                                setGroupCrit = setGroupCrit.and(setScopeCrit);
                                final Iterator rowsForGivenTargetIDAndGroup = resultDO.getRows("DTTargetValues", setGroupCrit);
                                final JSONArray targetListOfGroup = new JSONArray();
                                while (rowsForGivenTargetIDAndGroup.hasNext()) {
                                    final Row rowForGivenTargetIDAndGroup = (Row) rowsForGivenTargetIDAndGroup.next();
                                    final String dispNameI18n = I18N.getMsg((String)rowForGivenTargetIDAndGroup.get("DISPLAY_NAME_I18N"), new Object[0]);
                                    final String value = (String)rowForGivenTargetIDAndGroup.get("VALUE");
                                    final JSONObject targetTypeDetails = new JSONObject();
                                    targetTypeDetails.put("dispNameI18n", dispNameI18n);
                                    // String.valueOf on a null VALUE gives the text "null", not
                                    // JSON null.
                                    targetTypeDetails.put("value", String.valueOf(value));
                                    targetListOfGroup.put(targetTypeDetails);
                                }
                                final JSONObject singleTargetGroup = new JSONObject();
                                singleTargetGroup.put("groupName", groupName);
                                singleTargetGroup.put("targetsList", targetListOfGroup);
                                targetGroup.put(singleTargetGroup);
                            }
                        }
                        final JSONObject targetName = new JSONObject();
                        targetName.put("targetID", targetID);
                        targetName.put("targetGroup", targetGroup);
                        targetValues.put(targetName);
                    }
                }
            }
        }
        catch (final Exception ex) {
            TargetGenerationUtil.out.log(Level.SEVERE, "Caught exception while getting isADDomain value ", ex);
        }
        return targetValues;
    }
    /**
     * Defaults: the resource-count condition is 5000 and the minimum length is 1. With no
     * parameters set, this gives condition 5000 and length 3. With only
     * MIN_RES_COUNT_FOR_SEARCH_CONDITION set to 1000, the length stays 1. Only JSONException is
     * caught, so a non-numeric parameter throws NumberFormatException to the caller.
     */
    public static JSONObject getMinLengthForSearchText() {
        JSONObject minLengthForSearch = new JSONObject();
        try {
            Long minLengthcondition = 5000L;
            int minLengthForSearchText = 1;
            
            String minLengthCond = SyMUtil.getSyMParameter("MIN_RES_COUNT_FOR_SEARCH_CONDITION");
            if (minLengthCond != null) {
                minLengthcondition = Long.parseLong(minLengthCond);
            }
            String minLengthForSearchTxt = SyMUtil.getSyMParameter("MIN_LENGTH_FOR_SEARCH_TEXT");
            if (minLengthForSearchTxt != null) {
                minLengthForSearchText = Integer.parseInt(minLengthForSearchTxt);
            } else if (minLengthcondition >= 5000) {
                minLengthForSearchText = 3;
            }
            minLengthForSearch.put("Computer", TargetGenerationUtil.getMinLengthForSearchTextUser(minLengthcondition, minLengthForSearchText));
            minLengthForSearch.put("User", TargetGenerationUtil.getMinLengthForSearchTextComputer(minLengthcondition, minLengthForSearchText));
            minLengthForSearch.put("OU", TargetGenerationUtil.getMinLengthForSearchTextOU(minLengthcondition, minLengthForSearchText));
            minLengthForSearch.put("Group", TargetGenerationUtil.getMinLengthForSearchTextGroup(minLengthcondition, minLengthForSearchText));
        }
        catch (JSONException e) {
            TargetGenerationUtil.out.log(Level.SEVERE, "getMinLengthForSearchText : JSONException : ", (Throwable)e);
        }
        return minLengthForSearch;
    }
}
