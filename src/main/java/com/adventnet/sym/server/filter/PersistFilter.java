/*
 * Turns a JSON description of deployment targets into rows for the Filter tables, after first
 * resolving directory-backed values to GUIDs. validateTargetJSON walks allTargets, then each
 * component's singleTargetComponent rows, then each row's rowValues. It marks resolved values
 * valid in place and collects an error text per row for the rest. getNewTargetDOList then builds
 * one DataObject per component: a Filter row, and for each JSON row a FilterExpression, a
 * FilterComponentExpr and its FilterComponentValue rows. Each child row copies the id column of
 * the row above it, so parents are always built first. When no included value names a domain, a
 * domain expression is added as a final step.
 */
package com.adventnet.sym.server.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersistFilter {

    /**
     * Lazily created by getInstance and then shared; the class keeps no other per-call state.
     */
    private static PersistFilter persistFilter = null;

    /**
     * JSON keys read from or written into the target structure: allTargets holds the components,
     * each component holds singleTargetComponent rows, and each row holds rowProperties and
     * rowValues.
     */
    public static final String ALL_TARGETS = "allTargets";
    public static final String ROW_PROPERTIES = "rowProperties";
    public static final String ROW_VALUES = "rowValues";
    public static final String IS_MAIN_TARGET = "isMainTarget";
    public static final String SINGLE_TARGET_COMPONENT = "singleTargetComponent";
    public static final String SINGLE_TARGET_ROW = "singleTargetRow";
    public static final String IS_EXCLUDE = "isExclude";
    public static final String TARGET_TYPE = "targetType";
    public static final String MAIN_TARGET_TYPE = "mainTargetType";

    public static final String ID = "id";
    public static final String INCLUDE_SUBOU = "includeSubOU";
    public static final String TARGET_DISPLAY_TEXT = "targetDisplayText";
    public static final String TARGET_VALUES = "targetValues";

    /**
     * Keys used on individual value objects and on the remote office and domain details attached
     * to them.
     */
    public static final String DOMAIN_STRING = "domain";
    public static final String HAS_RO_MAPPING = "hasROMapping";
    public static final String RO_MAPPED = "remoteOfficesMapped";
    public static final String RO_NAME = "remoteOfficeName";
    public static final String RO_ID = "remoteOfficeID";
    public static final String AD_DOMAIN_NAME = "adDomainName";
    public static final String MAIN_FILTERS = "mainFilters";
    public static final String AD_REFINE_FILTERS = "adRefineFilters";
    public static final String NON_AD_REFINE_FILTERS = "nonADRefineFilters";

    /**
     * Written as FILTER_EXPRESSION_TYPE by getNewTargetDOList; the domain expression added when no
     * domain is in scope uses a third value, 2.
     */
    public static final int MAIN_TARGET = 0;
    public static final int REFINE_TARGET = 1;

    /**
     * Codes carried in rowProperties.targetType; getFilterClassID and getFilterCategoryID map them
     * to the ids stored in FilterComponentExpr.
     */
    public static final int ALL_COMPUTERS = 0;
    public static final int ALL_USERS = 1;
    public static final int REMOTE_OFFICE = 2;
    public static final int CUSTOM_GROUP = 3;
    public static final int CRITERIA_CG = 15;

    /**
     * Codes 4 to 14 are directory and inventory target kinds; CRITERIA_CG above takes 15.
     */
    public static final int DOMAIN = 4;
    public static final int SITE = 5;
    public static final int OU = 6;
    public static final int GROUP = 7;
    public static final int COMPUTER = 8;
    public static final int USER = 9;
    public static final int IP_ADDRESS = 10;
    public static final int IP_RANGE = 11;
    public static final int OS_VERSION = 12;
    public static final int PROCESSOR_ARCHITECTURE = 13;
    public static final int MACHINE_TYPE = 14;

    /**
     * Substituted for CUSTOM_GROUP on the component expression when the technician is mapped to
     * custom groups and the configuration type is User.
     */
    public static final int SCOPE_GROUP = 30;

    /**
     * Used only by setFilterRow to log a failure.
     */
    private static java.util.logging.Logger out = java.util.logging.Logger.getLogger("ConfigLogger");

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized PersistFilter getInstance() {
        if (persistFilter == null) {
            persistFilter = new PersistFilter();
        }
        return persistFilter;
    }

    /**
     * Resolves every value flagged isTargetValid false whose domain is an AD domain. On success it
     * writes idValue and sets the flag true in the caller's JSON; otherwise it adds the display
     * text to the row's error text. It returns the same object with targetsValidated added, and
     * errorString added when a domain GUID lookup fails.
     */
    public JSONObject validateTargetJSON(JSONObject targets) throws SyMException, Exception {
        JSONArray allTargets = targets.getJSONArray(ALL_TARGETS);
        int noOfTargetComponents = allTargets.length();
        boolean targetsValidated = true;
        String errorString = "";
        // Caches domain name to GUID so each domain is looked up at most once per call, however
        // many values share it.
        HashMap<String, String> domainGUIDHash = new HashMap<>();
        for (int targetCompCount = 0; targetCompCount < noOfTargetComponents; targetCompCount++) {
            JSONObject singleTargetComponentObj = allTargets.getJSONObject(targetCompCount);
            JSONArray singleTargetComponent = singleTargetComponentObj.getJSONArray(SINGLE_TARGET_COMPONENT);
            int rowsCount = singleTargetComponent.length();
            for (int targetRowCount = 0; targetRowCount < rowsCount; targetRowCount++) {
                JSONObject singleTargetRow = singleTargetComponent.getJSONObject(targetRowCount).getJSONObject(SINGLE_TARGET_ROW);
                JSONObject rowProperties = singleTargetRow.getJSONObject(ROW_PROPERTIES);
                JSONArray rowValues = singleTargetRow.getJSONArray(ROW_VALUES);
                Boolean isExclude = rowProperties.getBoolean(IS_EXCLUDE);
                Boolean isMainTarget = rowProperties.getBoolean(IS_MAIN_TARGET);
                int targetType = rowProperties.getInt(TARGET_TYPE);
                int rowValueCount = rowValues.length();
                String rowErrorMessage = "";
                for (int rowValueIter = 0; rowValueIter < rowValueCount; rowValueIter++) {
                    JSONObject rowValueDetails = rowValues.getJSONObject(rowValueIter);
                    // Values already flagged valid are left untouched; only flagged-invalid ones
                    // trigger directory access.
                    boolean isTargetValid = rowValueDetails.getBoolean("isTargetValid");
                    if (!isTargetValid) {
                        String domain = rowValueDetails.getString(DOMAIN_STRING);
                        // Invalid values in non-AD domains are neither resolved nor reported, so
                        // they do not make targetsValidated false.
                        if (TargetGenerationUtil.getInstance().isADDomain(domain)) {
                            String value = rowValueDetails.getString(TARGET_DISPLAY_TEXT);
                            List<String> domainGUIDList = new ArrayList<>();
                            if (domainGUIDHash.containsKey(domain)) {
                                domainGUIDList.add(domainGUIDHash.get(domain));
                            } else {
                                try {
                                    // Any failure here stops validation at once and returns with
                                    // targetsValidated false and an errorString naming the domain.
                                    // Rows handled before this point keep whatever changes were
                                    // already made to them.
                                    String domainGUID = DCApiFactoryProvider.getDCADAccessAPI().getDomainGUID(domain, CustomerInfoUtil.getInstance().getCustomerId());
                                    domainGUIDList.add(domainGUID);
                                    domainGUIDHash.put(domain, domainGUIDList.get(0));
                                } catch (Exception e) {
                                    targetsValidated = false;
                                    errorString = domain + " - Domain Controller Not Reachable! - Read KB";
                                    targets.put("targetsValidated", targetsValidated);
                                    targets.put("errorString", errorString);
                                    return targets;
                                }
                            }
                            // Holds on every path that reaches this line, because the cache is
                            // either hit or filled just above.
                            if (domainGUIDHash.containsKey(domain)) {
                                // Asks the directory for the display text under the class id of
                                // the row's target type, scoped to the domain GUID; the result is
                                // keyed by that display text.
                                Hashtable targetWithGUID = ADAccessProvider.getInstance().getDistinguishedName(domain, getFilterClassID(targetType), value, 1, domainGUIDList);
                                int targetGUIDCount = targetWithGUID.size();
                                for (int i = 0; i < targetGUIDCount; i++) {
                                    ArrayList guidList = (ArrayList) targetWithGUID.get(value);
                                    // An empty list means the directory found nothing for the
                                    // value, so it counts as unavailable.
                                    if (guidList.size() == 0) {
                                        targetsValidated = false;
                                        // Builds a comma-joined list, for example "A", then "A ,B"
                                        // after a second failed value in the same row.
                                        if (rowErrorMessage.equals("")) {
                                            rowErrorMessage = value;
                                        } else {
                                            rowErrorMessage = rowErrorMessage + " ," + value;
                                        }
                                    } else {
                                        // Element 0 is read as an existence flag and element 1 as
                                        // the GUID. When the flag is false, the value is added to
                                        // the error message and is not marked valid.
                                        Object guidFromAD[] = (Object[]) guidList.get(0);
                                        Boolean targetExists = (Boolean) guidFromAD[0];
                                        String guid = String.valueOf(guidFromAD[1]);
                                        if (targetExists) {
                                            rowValueDetails.put("idValue", guid);
                                            rowValueDetails.put("isTargetValid", true);
                                        } else {
                                            targetsValidated = false;
                                            if (rowErrorMessage.equals("")) {
                                                rowErrorMessage = value;
                                            } else {
                                                rowErrorMessage = rowErrorMessage + " ," + value;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Gives a per-row message such as "Target(s) A ,B- are not available"; rows with
                // no failures get no rowErrorMessage key.
                if (!rowErrorMessage.equals("")) {
                    rowProperties.put("rowErrorMessage", "Target(s) " + rowErrorMessage + "- are not available");
                }
            }
        }
        // Stays true only if no value in any row failed to resolve.
        targets.put("targetsValidated", targetsValidated);
        return targets;
    }

    /**
     * Returns a list of two-element arrays, each holding a component's DataObject and that
     * component's position in the list. The DataObjects are only built here; this method does not
     * persist them.
     */
    public List getNewTargetDOList(JSONObject targets, Long technicianID, String configType) throws SyMException, Exception {

        List filterDOList = new ArrayList();
        JSONArray allTargets = new JSONArray();
        // A missing allTargets key gives an empty list rather than an exception.
        if (targets.has(ALL_TARGETS)) {
            allTargets = targets.getJSONArray(ALL_TARGETS);
        }
        int noOfTargetComponents = allTargets.length();

        boolean isTechMapWithCG = false;
        boolean isTechMapWithRO = false;
        // Without a technician id, the scope flags come from the JSON, where Boolean.valueOf on
        // the string form accepts "true" in any case. With an id, they are looked up for that
        // technician and the JSON flags are ignored.
        if (technicianID == null) {
            if (targets.has("isTechMapWithCG")) {
                isTechMapWithCG = Boolean.valueOf(targets.get("isTechMapWithCG").toString());
            }
            if (targets.has("isTechMapWithRO")) {
                isTechMapWithRO = Boolean.valueOf(targets.get("isTechMapWithRO").toString());
            }
        } else {
            Long loginID = technicianID;
            isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
            isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
        }
        for (int targetCompCount = 0; targetCompCount < noOfTargetComponents; targetCompCount++) {
            JSONObject singleTargetComponentObj = allTargets.getJSONObject(targetCompCount);
            // The Filter row is added first because every FilterExpression row copies its
            // FILTER_ID.
            DataObject filterDO = SyMUtil.getPersistence().constructDataObject();
            Row filterRow = setFilterRow();
            filterRow.set("FILTER_TYPE", 8);
            filterDO.addRow(filterRow);

            // domainsInScope collects domains named by included values; hiddenDomains collects
            // domains found behind included custom groups and remote offices.
            Set domainsInScope = new HashSet();
            ArrayList hiddenDomains = new ArrayList();

            JSONArray singleTargetComponent = singleTargetComponentObj.getJSONArray(SINGLE_TARGET_COMPONENT);
            int rowsCount = singleTargetComponent.length();
            // Advances once per JSON row, so the fallback domain expression gets index rowsCount,
            // for example 2 after two rows.
            int filterExprIndex = 0;
            for (int targetRowCount = 0; targetRowCount < rowsCount; targetRowCount++, filterExprIndex++) {
                JSONObject singleTargetRow = singleTargetComponent.getJSONObject(targetRowCount).getJSONObject(SINGLE_TARGET_ROW);
                JSONObject rowProperties = singleTargetRow.getJSONObject(ROW_PROPERTIES);
                JSONArray rowValues = singleTargetRow.getJSONArray(ROW_VALUES);
                Boolean isExclude = rowProperties.getBoolean(IS_EXCLUDE);
                Boolean isMainTarget = rowProperties.getBoolean(IS_MAIN_TARGET);
                int targetType = rowProperties.getInt(TARGET_TYPE);
                int filterExprType;
                int techBasedTargetType = targetType;
                // Rows flagged isMainTarget also become scope mappings. Custom group mapping wins
                // over remote office mapping when the technician has both.
                if (isMainTarget) {
                    filterExprType = REFINE_TARGET;
                    if (isTechMapWithCG) {
                        addCollectionCGScope(rowValues, filterRow, filterDO);
                        //Technician based targetType change
                        if (targetType == CUSTOM_GROUP && configType.equalsIgnoreCase("User")) {
                            // Only the component expression gets the changed type; the values
                            // below are still built with the row's original targetType.
                            techBasedTargetType = SCOPE_GROUP; //scope-group - techBasedTargetType
                        }
                    } else if (isTechMapWithRO) {
                        addCollectionROScope(rowValues, filterRow, filterDO);
                    }
                } else {
                    filterExprType = MAIN_TARGET;
                }
                // Each row goes through the same order: expression, then component expression,
                // then values. Each step reads an id column from the row built before it.
                Row filterExpr = constructFilterExpr(filterRow, isExclude, filterExprType, filterExprIndex);
                filterDO.addRow(filterExpr);

                Row filterExprRow = constructFilterCompExpr(filterExpr, techBasedTargetType, isExclude);
                filterDO.addRow(filterExprRow);

                constructFilterValues(filterDO, filterExprRow, rowValues, targetType, domainsInScope, isExclude, hiddenDomains);
            }
            // This runs when no included value named a domain. For example, a component holding
            // only an included custom group leaves domainsInScope empty, but its domain is in
            // hiddenDomains, and that list is then passed to the helper.
            if (domainsInScope.size() == 0) {
                HashMap<String, String> domainList = new HashMap<>();
                if (hiddenDomains.size() != 0) {
                    domainList = TargetGenerationUtil.getInstance().getAllManagedDomainsHash(hiddenDomains);
                } else {
                    domainList = TargetGenerationUtil.getInstance().getAllManagedDomainsHash();
                }
                // Added as an include expression of type 2 with a DOMAIN component.
                Row filterExpr = constructFilterExpr(filterRow, false, 2, filterExprIndex);
                filterDO.addRow(filterExpr);
                int targetType = DOMAIN;
                Row filterExprRow = constructFilterCompExpr(filterExpr, targetType, false);
                filterDO.addRow(filterExprRow);
                // Each map key becomes the value's idValue and each map value its domain and
                // display text. Because isTargetValid is true, constructFilterCompValue takes the
                // id directly with no directory call.
                for (Map.Entry<String, String> e : domainList.entrySet()) {
                    String key = e.getKey();
                    String value = e.getValue();
                    JSONObject fitlerValueObj = new JSONObject();
                    fitlerValueObj.put(DOMAIN_STRING, value);
                    fitlerValueObj.put(TARGET_DISPLAY_TEXT, value);
                    fitlerValueObj.put("idValue", key);
                    fitlerValueObj.put("isTargetValid", true);
                    Row filterValueRow = constructFilterCompValue(fitlerValueObj, filterExprRow, DOMAIN);
                    filterDO.addRow(filterValueRow);
                }
            }
            // Orders the FilterExpression rows by FILTER_EXPRESSION_ID, ascending.
            SortColumn sortByFilterExpId = new SortColumn(Column.getColumn("FilterExpression", "FILTER_EXPRESSION_ID"), true);
            filterDO.sortRows("FilterExpression", new SortColumn[]{sortByFilterExpId});
            // The stored index equals the list size before adding, giving 0, 1, 2 and so on for
            // successive components.
            int currentTargetCount = filterDOList.size();
            Object[] filterObj = new Object[2];
            filterObj[0] = filterDO;
            filterObj[1] = currentTargetCount++;
            filterDOList.add(filterObj);
        }
        return filterDOList;
    }

    /**
     * Sets FILTER_EXPR_OPERATOR to 21 for an exclude row and 22 for an include row, under the
     * parent FILTER_ID.
     */
    private Row constructFilterExpr(Row filterRow, Boolean isExclude, int filterExprType, int filterExprIndex) throws Exception {
        Row filterExprRow = new Row("FilterExpression");
        filterExprRow.set("FILTER_ID", filterRow.get("FILTER_ID"));
        if (isExclude) {
            filterExprRow.set("FILTER_EXPR_OPERATOR", 21);
        } else {
            filterExprRow.set("FILTER_EXPR_OPERATOR", 22);
        }
        filterExprRow.set("FILTER_EXPRESSION_TYPE", filterExprType);
        filterExprRow.set("FILTER_EXPR_INDEX", filterExprIndex);
        return filterExprRow;
    }

    /**
     * Sets COMPARATOR to 16 for exclude and 15 for include. Category and class ids come from the
     * target type, and a type with no class mapping gets class 0.
     */
    private Row constructFilterCompExpr(Row filterExpr, int targetType, Boolean isExclude) throws JSONException {
        Row filterExprRow = new Row("FilterComponentExpr");
        filterExprRow.set("FILTER_COMP_VALUE", "");
        filterExprRow.set("FILTER_EXPRESSION_ID", filterExpr.get("FILTER_EXPRESSION_ID"));
        filterExprRow.set("FILTER_COMP_INDEX", 0);
        filterExprRow.set("FILTER_COMP_INDEX", 0);
        filterExprRow.set("FILTER_CATEGORY_ID", getFilterCategoryID(targetType));
        filterExprRow.set("FILTER_CLASS_ID", getFilterClassID(targetType));
        filterExprRow.set("IS_EXCLUDE", isExclude);
        if (isExclude) {
            filterExprRow.set("COMPARATOR", 16);
        } else {
            filterExprRow.set("COMPARATOR", 15);
        }
        return filterExprRow;
    }

    /**
     * Adds a FilterComponentValue row for every value, and records domain scope only for included
     * values. DOMAIN values also get an isADDomain parameter and OU values an EXCLUDE_SUB_OU
     * parameter.
     */
    private void constructFilterValues(DataObject filterDO, Row filterExprRow, JSONArray rowValues, int targetType, Set domainsInScope, Boolean isExclude, ArrayList hiddenDomains) throws JSONException, DataAccessException, SyMException {
        int valuesCount = rowValues.length();
        ArrayList<String> adDomainList = TargetGenerationUtil.getInstance().getADDomainsHash();
        for (int valuesIter = 0; valuesIter < valuesCount; valuesIter++) {
            JSONObject fitlerValueObj = rowValues.getJSONObject(valuesIter);
            Row filterValueRow = constructFilterCompValue(fitlerValueObj, filterExprRow, targetType);
            // Every value object must carry idValue; org.json getString throws JSONException when
            // the key is absent, even for types that never use it here.
            String adDomainName = fitlerValueObj.getString("idValue");
            String domain = "";
            if (!isExclude) {
                // Checked in this order: an explicit domain key, then the display text of a DOMAIN
                // value, then a lookup for custom groups and remote offices that fills
                // hiddenDomains instead of domainsInScope.
                if (fitlerValueObj.has(DOMAIN_STRING)) {
                    domain = fitlerValueObj.getString(DOMAIN_STRING);
                    domainsInScope.add(domain);
                } else if (targetType == DOMAIN) {
                    domain = fitlerValueObj.getString(TARGET_DISPLAY_TEXT);
                    domainsInScope.add(domain);
                } else if (targetType == CUSTOM_GROUP || targetType == REMOTE_OFFICE) {
                    addDomainScopeForCGOrRO(fitlerValueObj, targetType, hiddenDomains);
                }
            }
            filterDO.addRow(filterValueRow);
            if (targetType == DOMAIN) {
                Row filterCompParamRow = null;
                // The flag is "true" only when the value's idValue appears in the AD domain list
                // fetched once before the loop.
                if (adDomainList.contains(adDomainName)) {
                    filterCompParamRow = constructFilterCompValueParams(filterValueRow, "isADDomain", "true");
                } else {
                    filterCompParamRow = constructFilterCompValueParams(filterValueRow, "isADDomain", "false");
                }
                filterDO.addRow(filterCompParamRow);
            } else if (targetType == OU) {
                Row filterCompParamRow = generateFilterParamsValue(fitlerValueObj, filterValueRow, targetType);
                filterDO.addRow(filterCompParamRow);
            }
        }
    }

    /**
     * DOMAIN_NAME falls back to DOMAIN_NOT_APPLICABLE when the value has no domain key. The stored
     * ID is idValue for valid values. For invalid values it is a fresh directory GUID when the
     * target type's ID_TYPE is "GUID", and otherwise the display text itself.
     */
    private Row constructFilterCompValue(JSONObject fitlerValueObj, Row filterExprRow, int targetType) throws JSONException, DataAccessException, SyMException {
        Row filterValueRow = new Row("FilterComponentValue");
        filterValueRow.set("FILTER_COMP_EXPR_ID", filterExprRow.get("FILTER_COMP_EXPR_ID"));
        String domain = "";
        if (fitlerValueObj.has(DOMAIN_STRING)) {
            domain = fitlerValueObj.getString(DOMAIN_STRING);
            filterValueRow.set("DOMAIN_NAME", domain);
        } else {
            filterValueRow.set("DOMAIN_NAME", "DOMAIN_NOT_APPLICABLE");
        }
        String value = fitlerValueObj.getString(TARGET_DISPLAY_TEXT);
        String id = value;

        // Reads DTTargetsList for every value, including values already valid.
        String idType = idForTarget(targetType);
        Boolean isTargetValid = true;
        // A value without the flag is treated as valid, so its idValue is required.
        if (fitlerValueObj.has("isTargetValid")) {
            isTargetValid = fitlerValueObj.getBoolean("isTargetValid");
        }
        if (isTargetValid) {
            id = fitlerValueObj.getString("idValue");
        } else if (idType.equals("GUID")) {
            List<String> domainGUIDList = new ArrayList<>();
            domainGUIDList.add(DCApiFactoryProvider.getDCADAccessAPI().getDomainGUID(domain, CustomerInfoUtil.getInstance().getCustomerId()));
            Hashtable targetWithGUID = ADAccessProvider.getInstance().getDistinguishedName(domain, getFilterClassID(targetType), value, 1, domainGUIDList);
            ArrayList idArray = (ArrayList) targetWithGUID.get(value);
            // Takes element 1 of the first match, the same position validateTargetJSON reads the
            // GUID from.
            Object idDetails[] = (Object[]) idArray.get(0);
            id = (String) idDetails[1];
        }

        filterValueRow.set("ID", id);
        filterValueRow.set("FILTER_COMP_VALUE", value);
        return filterValueRow;
    }

    /**
     * Only OU yields a real key. The value is "false" when excludeChild is absent or equals
     * "false" in any case, and "true" for any other text. Other types get an empty key and value.
     */
    private Row generateFilterParamsValue(JSONObject fitlerValueObj, Row filterExprRow, int targetType) throws JSONException, DataAccessException, SyMException {
        String fcParamKey = "";
        String fcParamValue = "";
        if (targetType == OU) {
            fcParamKey = "EXCLUDE_SUB_OU";
            if (fitlerValueObj.has("excludeChild") && !fitlerValueObj.getString("excludeChild").equalsIgnoreCase("false")) {
                fcParamValue = "true";
            } else {
                fcParamValue = "false";
            }
        }
        Row filterValueParamsRow = constructFilterCompValueParams(filterExprRow, fcParamKey, fcParamValue);
        return filterValueParamsRow;
    }

    /**
     * The row passed in is a FilterComponentValue row, whose FILTER_COMP_VALUE_ID links the new
     * key and value pair to it.
     */
    private Row constructFilterCompValueParams(Row filterExprRow, String paramKey, String paramValue) throws DataAccessException, SyMException {
        Row filterValueParamsRow = new Row("FilterCompValueParams");
        filterValueParamsRow.set("FILTER_COMP_VALUE_ID", filterExprRow.get("FILTER_COMP_VALUE_ID"));
        filterValueParamsRow.set("FILTER_VALUE_PARAM_KEY", paramKey);
        filterValueParamsRow.set("FILTER_VALUE_PARAM_VALUE", paramValue);
        return filterValueParamsRow;
    }

    /**
     * Maps IP_RANGE to 101, MACHINE_TYPE to 102 and raw type 20 to 104. Every other type,
     * including unknown ones, gets 100.
     */
    public int getFilterCategoryID(int targetType) {
        int category = 0;
        if (targetType == IP_RANGE) {
            category = 101;
        } else if (targetType == 20) {
            category = 104;
        } else if (targetType == MACHINE_TYPE) {
            category = 102;
        } else {
            category = 100;
        }
        return category;
    }

    /**
     * Used both for the FILTER_CLASS_ID column and as the class argument of directory lookups.
     * Types not listed, such as ALL_COMPUTERS and ALL_USERS, get 0.
     */
    public int getFilterClassID(int targetType) {
        int category = 0;
        if (targetType == OS_VERSION) {
            category = 11; //Platform Version
        } else if (targetType == PROCESSOR_ARCHITECTURE) {
            category = 20; //processor arch
        } else if (targetType == OU) {//ou
            category = 3;
        } else if (targetType == GROUP) {//group
            category = 4;
        } else if (targetType == USER) {//user
            category = 7;
        } else if (targetType == COMPUTER) {//resource
            category = 9;
        } else if (targetType == MACHINE_TYPE) {//machinetype
            category = 14;
        } else if (targetType == SITE) {//site
            category = 2;
        } else if (targetType == CUSTOM_GROUP) {//customgroup
            category = 16; //Resource Group (file),CG
        } else if (targetType == CRITERIA_CG) {//criteria customgroup
            category = 25; //Resource Group (Criteria), Custom Criteria
        } else if (targetType == IP_ADDRESS) {//ip
            category = 8;
        } else if (targetType == IP_RANGE) {//iprange
            category = 18;
        } else if (targetType == REMOTE_OFFICE) { //RO
            category = 52;
        } else if (targetType == DOMAIN) { //Domain
            category = 1;
        } else if (targetType == SCOPE_GROUP) { //scope-group
            category = 30;
        }
        return category;
    }

    /*idType based target value -- GUID - SID */
    public String idForTarget(int targetType) throws DataAccessException {
        // Looks up the DTTargetsList row whose TARGET_ID equals the target type. Its ID_TYPE
        // string decides whether constructFilterCompValue resolves invalid values through the
        // directory.
        Row targetTypeRow = new Row("DTTargetsList");
        targetTypeRow.set("TARGET_ID", targetType);
        DataObject dobj = SyMUtil.getPersistence().get("DTTargetsList", targetTypeRow);
        Row dtTargetResult = dobj.getFirstRow("DTTargetsList");
        return (String) dtTargetResult.get("ID_TYPE");
    }

    /**
     * Adds one FilterToRemoteOfficeMap row per value under the current FILTER_ID. Long.parseLong
     * throws NumberFormatException if idValue is not numeric.
     */
    private void addCollectionROScope(JSONArray rowValues, Row filterRow, DataObject filterDO) throws JSONException, DataAccessException {
        int valuesCount = rowValues.length();
        for (int valuesIter = 0; valuesIter < valuesCount; valuesIter++) {
            JSONObject fitlerValueObj = rowValues.getJSONObject(valuesIter);
            Long branchId = Long.parseLong(fitlerValueObj.getString("idValue"));
            Row filterRORow = new Row("FilterToRemoteOfficeMap");
            filterRORow.set("FILTER_ID", filterRow.get("FILTER_ID"));
            filterRORow.set("BRANCH_OFFICE_ID", branchId);
            filterDO.addRow(filterRORow);
        }
    }

    /**
     * Adds one FilterToCustomGroupMap row per value, storing each numeric idValue as
     * GROUP_RESOURCE_ID; the variable names are shared with the remote office version.
     */
    private void addCollectionCGScope(JSONArray rowValues, Row filterRow, DataObject filterDO) throws DataAccessException, JSONException {
        int valuesCount = rowValues.length();
        for (int valuesIter = 0; valuesIter < valuesCount; valuesIter++) {
            JSONObject fitlerValueObj = rowValues.getJSONObject(valuesIter);
            Long branchId = Long.parseLong(fitlerValueObj.getString("idValue"));
            Row filterRORow = new Row("FilterToCustomGroupMap");
            filterRORow.set("FILTER_ID", filterRow.get("FILTER_ID"));
            filterRORow.set("GROUP_RESOURCE_ID", branchId);
            filterDO.addRow(filterRORow);
        }
    }

    /**
     * Fills placeholder values, "-1" for the type value and "--" for domain and branch label. The
     * caller sets FILTER_TYPE afterwards. If an exception occurs it is logged, and a null or
     * partly filled row may be returned.
     */
    public Row setFilterRow() throws Exception {
        Row filterRow = null;
        try {
            String domainName = "--";
            String branchLabel = "--";
            filterRow = new Row("Filter");
            String branchId = "-1";

            filterRow.set("FILTER_TYPE_VALUE", branchId);
            filterRow.set("DOMAIN_NETBIOS_NAME", domainName);
            filterRow.set("BRANCH_LABEL", branchLabel);

        } catch (Exception e) {
            out.log(java.util.logging.Level.WARNING, "Exception in setFilterRow ", e);
        }
        return filterRow;
    }

    /**
     * Appends to the list passed in, which the caller names hiddenDomains. Because that list is an
     * ArrayList, the same domain can be added more than once across values.
     */
    private static void addDomainScopeForCGOrRO(JSONObject filterValueObj, int targetType, ArrayList domainsInScope) throws JSONException, DataAccessException{
        String idValue = filterValueObj.getString("idValue");
        SelectQuery selectQuery;
        // For a remote office, joins BranchToDomainRel to Resource on RESOURCE_ID for the branch
        // and collects each Resource NAME. For a custom group, it reads the Resource row with that
        // id and collects its DOMAIN_NETBIOS_NAME.
        if (targetType == REMOTE_OFFICE) {
            selectQuery = new SelectQueryImpl(Table.getTable("BranchToDomainRel"));
            selectQuery.addJoin(new Join("BranchToDomainRel", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria branchIDCrit = new Criteria(Column.getColumn("BranchToDomainRel", "BRANCH_OFFICE_ID"), Long.valueOf(idValue), QueryConstants.EQUAL);
            selectQuery.setCriteria(branchIDCrit);
        } else {
            selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
            Criteria resIDCrit = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), Long.valueOf(idValue), QueryConstants.EQUAL);
            selectQuery.setCriteria(resIDCrit);
        }
        // Selects every column so that Resource rows come back in the DataObject and can be read
        // by table name.
        selectQuery.addSelectColumn(new Column(null, "*"));
        DataObject resourceDO = SyMUtil.getPersistence().get(selectQuery);
        // An empty result adds nothing, so the caller may still fall back to all managed domains.
        if(!resourceDO.isEmpty()) {
            Iterator resIter = resourceDO.getRows("Resource");
            while (resIter.hasNext()) {
                Row resRow = (Row) resIter.next();
                if(targetType == REMOTE_OFFICE){
                    domainsInScope.add(resRow.get("NAME"));
                } else {
                    domainsInScope.add(resRow.get("DOMAIN_NETBIOS_NAME"));
                }
            }
        }
    }
}
