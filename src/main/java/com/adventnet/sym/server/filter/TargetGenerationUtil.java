package com.adventnet.sym.server.filter;
import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.admin.WANUtil;
import java.util.logging.Level;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.CustomGroupDetails;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.me.devicemanagement.framework.server.config.CollectionUtil;
import org.apache.commons.lang.StringUtils;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import com.adventnet.sym.server.config.ConfigConstants;

/**
 * Builds target data for each component of the target JSON. Included remote office and domain rows
 * are split out as main targets and mapped to domains. All remaining rows are filed as refine
 * filters, either per domain or in one non-AD list.
 *
 * Builds JSON descriptions of filter targets from the DTRefineTargetMapping, DTTargetsList,
 * DTTargetsScope and DTTargetValues tables. It also reads per-login scope, remote office and
 * custom group mappings.
 *
 * Static query helpers for the minimum search text length and for browsing custom groups with
 * their domains and branch offices.
 *
 * Builds the value lists for target scopes such as remote offices, custom groups and AD domains.
 *
 * Converts filters stored in the Filter, FilterExpression, FilterComponentExpr and
 * FilterComponentParams tables into target JSON.
 *
 * Builds the target JSON used by filters. The nesting is allTargets, then singleTargetComponent,
 * then one or more singleTargetRow objects, and each row holds rowProperties and rowValues. The
 * targetType codes used here are 2 for remote office rows, 3 for custom group rows, 4 for domain
 * rows, 8 for computers and 9 for every other resource type.
 *
 * Query helpers that resolve filter targets (domains, custom groups, remote offices, computers)
 * and validate them against the database.
 */
public class TargetGenerationUtil {

    private static TargetGenerationUtil targetGenUtill = null;
    public static final String ALL_TARGETS              = "allTargets";
    public static final String ROW_PROPERTIES           = "rowProperties";
    public static final String ROW_VALUES               = "rowValues";
    public static final String IS_MAIN_TARGET           = "isMainTarget";
    public static final String SINGLE_TARGET_COMPONENT  = "singleTargetComponent";
    public static final String SINGLE_TARGET_ROW        = "singleTargetRow";
    public static final String IS_EXCLUDE               = "isExclude";
    public static final String TARGET_TYPE              = "targetType";
    public static final String MAIN_TARGET_TYPE         = "mainTargetType";
    public static final String ID                       = "id";
    public static final String INCLUDE_SUBOU            = "includeSubOU";
    public static final String TARGET_DISPLAY_TEXT      = "targetDisplayText";
    public static final String TARGET_VALUES            = "targetValues";
    public static final String DOMAIN_STRING            = "domain";
    public static final String HAS_RO_MAPPING           = "hasROMapping";
    public static final String RO_MAPPED                = "remoteOfficesMapped";
    public static final String RO_NAME                  = "remoteOfficeName";
    public static final String RO_ID                    = "remoteOfficeID";
    public static final String AD_DOMAIN_NAME           = "adDomainName";
    public static final String MAIN_FILTERS             = "mainFilters";
    public static final String AD_REFINE_FILTERS        = "adRefineFilters";
    public static final String NON_AD_REFINE_FILTERS    = "nonADRefineFilters";
    public static final String ID_VALUE                 = "idValue";
    public static final String CG_TYPE                  = "cgType";
    public static final String ENTERED_VALUE            = "enteredValue";
   //Target Generation Data
    public static final String TARGETS_LIST           = "targetsList";
    public static final String TARGET_MAPPING           = "targetMapping";
    public static final String DOMAIN_NAME              = "domainName";
    public static final String IS_AD_DOMAIN             = "isADDomain";
    public static final String DOMAINS_LIST             = "domainsList";
    public static final String BRANCH_ID                = "branchID";
    public static final String BRANCH_NAME              = "branchName";
    public static final String BRANCH_OFFICES_LIST      = "branchOfficesList";
    public static final String BRANCH_OFFICE_DOMAIN_MAPPING      = "branchOfficeDomainMapping";
    public static final String PREDEFINED_TARGET_VALUES = "predefinedTargetValues";
    public static final String TECH_MAPPED_WITH_CG      = "techMappedWithCG";
    public static final String CG_BROWSE_LIST           = "cgBrowseList";
    // Refine Data
    public static final String REFINE_TYPE              = "refineType";
    public static final String REFINE_TARGET_LIST       = "refineTargetList";
    public static final String PARENT_TARGET_ID         = "parentTargetID";
    public static final String REFINE_TARGET_DETAILS    = "refineTargetDetails";
    public static final String MIN_LENGTH_FOR_SEARCH             = "minLengthForSearch";
    public static final String MIN_LENGTH_FOR_OU                 = "OU";
    public static final String MIN_LENGTH_FOR_GROUP              = "Group";
    public static final String MIN_LENGTH_FOR_COMPUTER           = "Computer";
    public static final String MIN_LENGTH_FOR_USER               = "User";
    
    //Target Generation Constants
    public static final int MAIN_TARGET = 0;
    public static final int REFINE_TARGET = 1;

    public static final int ALL_COMPUTERS = 0;
    public static final int ALL_USERS = 1;
    public static final int REMOTE_OFFICE = 2;
    public static final int CUSTOM_GROUP = 3;
    /**
     * Type codes are compared by value, and 15 is already used here even though it sits among the
     * lower codes.
     */
    public static final int DYN_CUSTOM_GROUP = 15;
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
    public static final int SCOPE_GROUP = 30;

    //Login types
    public static final int ADMIN_LOGIN = 0;
    public static final int RO_LOGIN = 2;
    public static final int CG_LOGIN = 1;
    /**
     * Shares the value 0 with ADMIN_LOGIN, so the two cannot be told apart by value.
     */
    public static final int ANY_LOGIN = 0;
    
    //RBCA login types
    public static final int RBCA_RO_MAIN = 2;
    public static final int RBCA_CG_MAIN = 3;

    //Edition Details
    public static final int ALL_EDITION = 0;
    public static final int PROFESSIONAL_EDITION = 1;
    public static final int ENTERPRISE_EDITION = 2;

    private static final String NAME = "name";
    private static final String DN = "dn";
    private static final String SCOPE_ID = "scopeID";
    private static final String VALUES = "values";
    private static final String SCOPE_TYPE = "scopeType";

    private static Logger out = Logger.getLogger("ConfigLogger");
    
    /**
     * Lazy creation. Synchronized so that concurrent first calls still produce a single instance.
     */
    public static synchronized TargetGenerationUtil getInstance(){
        if(targetGenUtill == null) {
            targetGenUtill = new TargetGenerationUtil(); 
        }
        return targetGenUtill;
    }

    /**
     * Expects
     * {allTargets:[{singleTargetComponent:[{singleTargetRow:{rowProperties:{targetType,isExclude,...},rowValues:[...]}}]}]}.
     * Each singleTargetComponent array in the caller's JSON is modified: extracted rows are
     * removed from it.
     */
    public List getNewTargetDOList(JSONObject targets) throws SyMException, Exception {
        List filterDOList = new ArrayList();
        
        JSONArray allTargets = targets.getJSONArray(ALL_TARGETS);
        int noOfTargetComponents = allTargets.length(); 

        ArrayList<HashMap> targetsList = new ArrayList<HashMap>();

        /**
         * Iterate through the main components
        */
        for (int targetCompCount =0; targetCompCount < noOfTargetComponents; targetCompCount++) {
            JSONObject singleTargetComponentObj = allTargets.getJSONObject(targetCompCount);

           JSONArray singleTargetComponent = singleTargetComponentObj.getJSONArray(SINGLE_TARGET_COMPONENT);
           int noOfRows = singleTargetComponent.length();
           
           //Do the extraction
           JSONArray mainROFilters = new JSONArray();
           // Remote offices are extracted before domains. Both calls remove the matching included
           // rows from singleTargetComponent, so only excluded RO and domain rows are left for the
           // later steps.
           mainROFilters = extractIncludedFiltersOfGivenType(mainROFilters, singleTargetComponent, TargetGenerationUtil.REMOTE_OFFICE);

           JSONArray mainDomainFilters = new JSONArray();
           mainDomainFilters = extractIncludedFiltersOfGivenType(mainDomainFilters, singleTargetComponent, TargetGenerationUtil.DOMAIN);

           int roFiltersCount = mainROFilters.length();
           int domainFiltersCount = mainDomainFilters.length();

           ArrayList<HashMap> mainTargetsList = new ArrayList<HashMap>();
           // The four branches cover every combination of the two counts, so exactly one of them
           // runs.
           if (roFiltersCount == 0 && domainFiltersCount > 0) {
               //Only domains are selected
                mainTargetsList = new ArrayList(getMainTargetListWithDomainsOnly(mainDomainFilters));
           } else if (domainFiltersCount == 0 && roFiltersCount > 0) {
               //Only remote offices selected without domains
               mainTargetsList = new ArrayList(getMainTargetListWithROOnly(mainROFilters));
           } else if (roFiltersCount != 0 && domainFiltersCount != 0) {
               /**
                * Do mapping of remote offices to domains for the rest of the remote offices and domains
                */
               mainTargetsList = new ArrayList(getMainTargetListWithDomainAndRO(mainDomainFilters, mainROFilters));
           } else if (roFiltersCount == 0 && domainFiltersCount == 0) {
               /**
                * check if there are non AD main targets like scope groups, custom groups etc
                *  1. try to map them to the domains by the used domains
                *  2. Add the object to the domain for refine filters
                * 
                */
               mainTargetsList = new ArrayList(getDomainsListFromOtherMainTargets(singleTargetComponent));
           }

           // Add the refine values to the main domains
           HashMap<String, Object> targetData = new HashMap(addRefineFiltersToDomains(mainTargetsList, singleTargetComponent));
           // One entry is added per component, in input order.
           targetsList.add(targetData);
           
        } // end of for loop - main targets
        
        filterDOList = persistFilter(targetsList);
        return filterDOList;
    }

    /**
     * The filter id becomes AD_DOMAIN_NAME and the display text becomes DOMAIN_STRING. The list
     * follows HashMap iteration order, not input order.
     */
    private ArrayList<HashMap> getMainTargetListWithDomainsOnly(JSONArray mainDomainFilters) throws JSONException {
        ArrayList<HashMap> mainTargetsList = new ArrayList();
        int domainFilterValuesCount = mainDomainFilters.length();

        HashMap<String, String> domainList = fetchUniqueTargetValuesAndID(mainDomainFilters);
        Set<String> keySet = domainList.keySet();
        Iterator<String> keySetIterator = keySet.iterator();
        while (keySetIterator.hasNext()) {
            HashMap<String, Object> domainDetails = new HashMap<String, Object>();
            String adDomainName = keySetIterator.next();
            String domainName = domainList.get(adDomainName);
            domainDetails.put(DOMAIN_STRING, domainName);
            domainDetails.put(AD_DOMAIN_NAME, adDomainName);
            domainDetails.put(HAS_RO_MAPPING, false);
            mainTargetsList.add(domainDetails);
        }
        
        return mainTargetsList;
    }

    /**
     * All managed domains are checked. Domains with none of the selected remote offices are
     * dropped, so a selected office mapped to no managed domain does not appear.
     */
    private ArrayList<HashMap> getMainTargetListWithROOnly(JSONArray mainROFilters) throws JSONException, SyMException, DataAccessException {
        ArrayList<HashMap> mainTargetsList = new ArrayList();

        HashMap<String, String> roList = fetchUniqueTargetValuesAndID(mainROFilters);
        HashMap<String, String> domainList = getAllManagedDomainsHash();
        mainTargetsList = new ArrayList(getDomainToROMainTargets(roList, domainList, true) );
        
        return mainTargetsList;
    }

    /**
     * Only the selected domains are checked, and each is kept even when none of the selected
     * offices maps to it. Selected offices that fall outside these domains are dropped.
     */
    private ArrayList<HashMap> getMainTargetListWithDomainAndRO(JSONArray mainDomainFilters, JSONArray mainROFilters) throws JSONException, SyMException, DataAccessException {
        ArrayList<HashMap> mainTargetsList = new ArrayList();

        HashMap<String, String> roList = fetchUniqueTargetValuesAndID(mainROFilters);
        HashMap<String, String> domainList = fetchUniqueTargetValuesAndID(mainDomainFilters);
        mainTargetsList = new ArrayList(getDomainToROMainTargets(roList, domainList, false));

        return mainTargetsList;
    }

    /**
     * Only runs when no RO or domain rows were included. Every row must carry isMainTarget; rows
     * where it is false add no domains. The map is keyed by AD domain name, so repeated domains
     * collapse into one entry.
     */
    private ArrayList<HashMap> getDomainsListFromOtherMainTargets(JSONArray singleTargetComponent) throws JSONException, SyMException, DataAccessException {
        ArrayList<HashMap> mainTargetsList = new ArrayList();
        HashMap<String, String> uniqueDomainsList = new HashMap();

        int rowsCount = singleTargetComponent.length();
        
        for (int row = 0; row<rowsCount; row++) {
            JSONObject singleTargetRowObject = singleTargetComponent.getJSONObject(row);
            JSONObject singleTargetRow = singleTargetRowObject.getJSONObject(SINGLE_TARGET_ROW);
            JSONObject rowProperties = singleTargetRow.getJSONObject(ROW_PROPERTIES);
            Boolean isMainTarget = rowProperties.getBoolean(IS_MAIN_TARGET);

            if (isMainTarget) {
                int targetType = rowProperties.getInt(TARGET_TYPE);
                if (isADFilter(targetType)) {

                    JSONArray rowValues = singleTargetRow.getJSONArray(ROW_VALUES);
                    int valuesCount = rowValues.length();
                    for (int cnt=0; cnt<valuesCount; cnt++) {
                        JSONObject targetDetails = rowValues.getJSONObject(cnt);
                        String domainName = targetDetails.getString(DOMAIN_STRING);

                        if (!uniqueDomainsList.containsKey(domainName)) {
                            String adDomainName = getADDomainNameForDomain(domainName);
                            uniqueDomainsList.put(adDomainName, domainName);
                        }
                    }
                } else if (isNonADFilter(targetType)) {
                    // A non-AD main target pulls in every managed domain.
                    uniqueDomainsList.putAll(getAllManagedDomainsHash());
                } else if (isCustomGroup(targetType)) {
                    //Need to fetch domains of each custom group and add to uniqueDoaminsList
                    JSONArray rowValues = singleTargetRow.getJSONArray(ROW_VALUES);
                    int valuesCount = rowValues.length();
                    for (int cnt=0; cnt<valuesCount; cnt++) {
                        JSONObject targetDetails = rowValues.getJSONObject(cnt);
                        String targetID = targetDetails.getString(ID_VALUE); 
                        // The cast requires cgType to be held as an Integer. A Long or String in
                        // the JSON throws ClassCastException.
                        int cgType = (Integer) targetDetails.get(CG_TYPE);
                        // cgType 2 pulls in every managed domain, like a non-AD target. Other
                        // group types add only the domains returned for that group, and idValue
                        // must parse as a long.
                        if (cgType == 2) {
                            uniqueDomainsList.putAll(getAllManagedDomainsHash());
                        } else {
                            JSONArray domainsList = getDomainsForCG(Long.parseLong(targetID));
                            int domainsCount = domainsList.length();
                            for (int count=0; count<domainsCount; count++) {
                                String domainName = domainsList.getString(count);
                                // Checked against the values, so a domain already added is not
                                // resolved again.
                                if (!uniqueDomainsList.containsValue(domainName)) {
                                    String adDomainName = getADDomainNameForDomain(domainName);
                                    uniqueDomainsList.put(adDomainName, domainName);
                                }
                            }
                        }
                    }
                }
            }
        }

        Set<String> keySet = uniqueDomainsList.keySet();
        Iterator<String> keySetIterator = keySet.iterator();
        while (keySetIterator.hasNext()) {
            HashMap<String, Object> domainDetails = new HashMap();
            String adDomainName = keySetIterator.next();
            String domainName = uniqueDomainsList.get(adDomainName);
            domainDetails.put(DOMAIN_STRING, domainName);
            domainDetails.put(AD_DOMAIN_NAME, adDomainName);
            domainDetails.put(HAS_RO_MAPPING, false);
            mainTargetsList.add(domainDetails);
        }

        return mainTargetsList;
    }

    /**
     * Every remaining row is processed, whether or not it is a main target. The result holds
     * mainFilters (the list passed in), adRefineFilters (domain to list of filters) and
     * nonADRefineFilters.
     */
    private HashMap<String, Object> addRefineFiltersToDomains(ArrayList<HashMap> mainTargetsList, JSONArray singleTargetComponent) throws JSONException, DataAccessException {
        HashMap<String, ArrayList> domainWiseADRefineFilters = new HashMap<String, ArrayList>();
        ArrayList<HashMap> nonADRefineFilters = new ArrayList();
        int rowsCount = singleTargetComponent.length();
        
        for (int row = 0; row<rowsCount; row++) {
            HashMap<String, Object> filter = new HashMap();
            JSONObject singleTargetRowObject = singleTargetComponent.getJSONObject(row);
            JSONObject singleTargetRow = singleTargetRowObject.getJSONObject(SINGLE_TARGET_ROW);
            JSONObject rowProperties = singleTargetRow.getJSONObject(ROW_PROPERTIES);

            int targetType = rowProperties.getInt(TARGET_TYPE);
            boolean isExclude = rowProperties.getBoolean(IS_EXCLUDE);

            filter.put(TARGET_TYPE, targetType);
            filter.put(IS_EXCLUDE, isExclude);
            ArrayList<HashMap> filterValues = new ArrayList();

            JSONArray rowValues = singleTargetRow.getJSONArray(ROW_VALUES);
            int valuesCount = rowValues.length();
            if (isADFilter(targetType)) {
                /**
                 * Filter values may or may not be sorted domain wise hence consider the domain name and make a bigger list with values
                 * then add it to the hashtable
                */
                String currentDomainName = "";
                for (int count=0; count<valuesCount; count++) {
                    HashMap<String, String> targetDetails = new HashMap();
                    JSONObject targetValue = rowValues.getJSONObject(count);
                    String domain = targetValue.getString(DOMAIN_STRING);
                    String displayText = targetValue.getString(TARGET_DISPLAY_TEXT);
                    String enteredValue = targetValue.getString(ENTERED_VALUE);
                    targetDetails.put(TARGET_DISPLAY_TEXT, displayText);
                    if (targetValue.has(ID_VALUE)) {
                        targetDetails.put(ID, targetValue.getString(ID_VALUE));
                    } else {
                        if (targetType == TargetGenerationUtil.OU || targetType == TargetGenerationUtil.GROUP || targetType == TargetGenerationUtil.SITE || targetType == TargetGenerationUtil.COMPUTER || targetType == TargetGenerationUtil.USER) {
                            // Without an idValue, only these five types get an id resolved from
                            // the domain and the entered value. Other AD types then carry no ID
                            // key.
                            String targetID = getGUID(domain, enteredValue);
                            targetDetails.put(ID, targetID);
                        }
                    }
                    filterValues.add(targetDetails);
                    if ((!domain.equalsIgnoreCase(currentDomainName) && (!currentDomainName.equals(""))) || (count == valuesCount-1)) {
                        // A copy is stored because filterValues is cleared right after. Storing
                        // the list itself would empty the stored filter.
                        filter.put(TARGET_VALUES, new ArrayList(filterValues));
                        // The filter map is copied on add, so overwriting TARGET_VALUES on the
                        // next flush leaves earlier entries unchanged.
                        domainWiseADRefineFilters = addRefineValuesToDomain(domainWiseADRefineFilters, domain, filter);
                        filterValues.clear();
                    } else {
                        currentDomainName = domain;
                        continue;
                    }
                }
            } else if (isNonADFilter(targetType)) {
                /**
                 * For non-AD filters add all values in one add
                */
                for (int count=0; count<valuesCount; count++) {
                    HashMap<String, String> targetDetails = new HashMap();
                    JSONObject targetValue = rowValues.getJSONObject(count);
                    String displayText = targetValue.getString(TARGET_DISPLAY_TEXT);
                    targetDetails.put(TARGET_DISPLAY_TEXT, displayText);
                    if (targetValue.has(ID_VALUE)) {
                        String targetID = targetValue.getString(ID_VALUE);
                        targetDetails.put(ID, targetID);
                    }
                    filterValues.add(targetDetails);
                }
                // A non-AD row becomes a single filter holding all of its values.
                filter.put(TARGET_VALUES, new ArrayList(filterValues));
                nonADRefineFilters.add(filter);
            } else if (isCustomGroup(targetType)) {
                String currentDomainName = "";
                for (int count=0; count<valuesCount; count++) {
                    HashMap<String, String> targetDetails = new HashMap();
                    // Each custom group value gets its own filter map, so each group can be routed
                    // separately.
                    HashMap<String, Object> cgFilter = new HashMap();
                    cgFilter.put(TARGET_TYPE, targetType);
                    cgFilter.put(IS_EXCLUDE, isExclude);
                    JSONObject targetValue = rowValues.getJSONObject(count);
                    int cgType = (Integer)targetValue.get(CG_TYPE);
                    String displayText = targetValue.getString(TARGET_DISPLAY_TEXT);
                    String targetID = targetValue.getString(ID_VALUE);
                    targetDetails.put(TARGET_DISPLAY_TEXT, displayText);
                    targetDetails.put(ID, targetID);
                    filterValues.add(targetDetails);
                    cgFilter.put(TARGET_VALUES, new ArrayList(filterValues));
                    // cgType 2 goes to the non-AD list. Any other type is copied under each domain
                    // returned for the group.
                    if (cgType == 2) {
                        /**
                         * This custom group type goes to the non-AD refine list
                         */
                        nonADRefineFilters.add(new HashMap(cgFilter));
                        filterValues.clear();
                    } else {
                        JSONArray domains = getDomainsForCG(Long.parseLong(targetID));
                        for (int domainIter = 0; domainIter < domains.length(); domainIter++) {
                            //Logic to fetch the domain name if this is a domain cg
                            String domain = domains.getString(domainIter);
                            domainWiseADRefineFilters = addRefineValuesToDomain(domainWiseADRefineFilters, domain, cgFilter);
                            filterValues.clear();
                        }
                    }
                }
            } 
        }
        HashMap<String, Object> targetData = new HashMap();
        targetData.put(MAIN_FILTERS, mainTargetsList);
        targetData.put(AD_REFINE_FILTERS, domainWiseADRefineFilters);
        targetData.put(NON_AD_REFINE_FILTERS, nonADRefineFilters);
        return targetData;
    }

    /**
     * Appends a copy of the filter, creating the domain's list on first use. The same map passed
     * in is updated and returned.
     */
    private HashMap<String, ArrayList> addRefineValuesToDomain(HashMap<String, ArrayList> domainWiseADRefineFilters, String domain, HashMap<String, Object> adFilter) {
        ArrayList<HashMap> targetsForDomain;
        if (domainWiseADRefineFilters.containsKey(domain)) {
            targetsForDomain = domainWiseADRefineFilters.get(domain);
        } else {
            targetsForDomain = new ArrayList();
        }
        targetsForDomain.add(new HashMap(adFilter));
        domainWiseADRefineFilters.put(domain, targetsForDomain);

        return domainWiseADRefineFilters;
    }

    /**
     * Appends the included rows of the given type to the passed array and removes them from the
     * component. row-- is needed because removal shifts the next row into the current index;
     * without it that row would be skipped. The bound is re-read from length() on every pass.
     * Example: [RO incl, DOMAIN incl, RO excl] with REMOTE_OFFICE yields [RO incl] and leaves
     * [DOMAIN incl, RO excl].
     */
    private JSONArray extractIncludedFiltersOfGivenType(JSONArray mainDomainFilters, JSONArray singleTargetComponent, int targetType) throws JSONException {
        int rowCount = singleTargetComponent.length();
        boolean isExclude;

        for (int row = 0; row < singleTargetComponent.length(); row++) {
            JSONObject singleTargetRowObject = singleTargetComponent.getJSONObject(row);
            JSONObject singleTargetRow = singleTargetRowObject.getJSONObject(SINGLE_TARGET_ROW);
            JSONObject rowProperties = singleTargetRow.getJSONObject(ROW_PROPERTIES);

            int currentTargetType = rowProperties.getInt(TARGET_TYPE);
            isExclude = rowProperties.getBoolean(IS_EXCLUDE);

            if (currentTargetType == targetType && !isExclude) {
                mainDomainFilters.put(singleTargetRowObject);
                singleTargetComponent.remove(row);
                row--;
            }
        }
        
        return mainDomainFilters;
    }

    /**
     * Maps idValue to display text across all rows, and the first text seen for an id wins.
     * Example: (7,"A"), (7,"B"), (9,"C") gives {7:"A", 9:"C"}.
     */
    private HashMap<String, String> fetchUniqueTargetValuesAndID(JSONArray filters) throws JSONException {
        HashMap<String, String> uniqueTargetValues = new HashMap();
        int filterCount = filters.length();

        for (int i = 0; i < filterCount; i++) {
            JSONObject singleTargetRowObject = filters.getJSONObject(i);
            JSONObject singleTargetRow = singleTargetRowObject.getJSONObject(SINGLE_TARGET_ROW);
            JSONObject rowProperties = singleTargetRow.getJSONObject(ROW_PROPERTIES);
            JSONArray rowValues = singleTargetRow.getJSONArray(ROW_VALUES);

            int valuesCount = rowValues.length();
            for (int cnt=0; cnt<valuesCount; cnt++) {
                JSONObject targetDetails = rowValues.getJSONObject(cnt);
                String targetDisplayName = targetDetails.getString(TARGET_DISPLAY_TEXT);
                String targetID = targetDetails.getString(ID_VALUE);
                if (!uniqueTargetValues.containsKey(targetID)) {
                    uniqueTargetValues.put(targetID, targetDisplayName);
                }
            }
        }
        return uniqueTargetValues;
    }

    /**
     * The domainList keys become AD_DOMAIN_NAME and its values become DOMAIN_STRING. The values
     * are also used to look up each domain's remote offices.
     */
    private ArrayList<HashMap> getDomainToROMainTargets(HashMap<String, String> roList, HashMap<String, String> domainList, boolean ignoreDomainsWithNoRO) throws SyMException, DataAccessException {
        ArrayList<HashMap> mainTargetsList = new ArrayList();

        Set<String> domainsKeySet = domainList.keySet();
        Iterator<String> domainsKeySetIterator = domainsKeySet.iterator();

        while (domainsKeySetIterator.hasNext()) {
            //Checking for the domain
            HashMap<String, Object> domainDetails = new HashMap();
            ArrayList<HashMap> remoteOfficesForDomain = new ArrayList();

            String adDomainName = domainsKeySetIterator.next();
            String domainName = domainList.get(adDomainName);

            //Check if the domain has an RO attached to it
            HashMap<String, String> roListForDomain = new HashMap(getROListForDomain(domainName));

            Set<String> allROKeySet = roListForDomain.keySet();
            Iterator<String> allROKeySetIterator = allROKeySet.iterator();

            while (allROKeySetIterator.hasNext()) {
                String remoteOfficeID = allROKeySetIterator.next();
                // Only offices that were also selected are kept. Example: selected {r1,r2} and
                // domain offices {r1,r3} give RO_MAPPED [r1] with HAS_RO_MAPPING true.
                if (roList.containsKey(remoteOfficeID)) {
                    HashMap<String, String> roDetails = new HashMap();
                    roDetails.put( RO_ID, remoteOfficeID);
                    roDetails.put(RO_NAME, roList.get(remoteOfficeID));
                    remoteOfficesForDomain.add(roDetails);
                }
            }
            // When domains without offices are ignored and none matched, domainDetails stays empty
            // and the isEmpty check below skips it.
            if (!(remoteOfficesForDomain.size() == 0 && ignoreDomainsWithNoRO)) {
                domainDetails.put(TargetGenerationUtil.AD_DOMAIN_NAME, adDomainName);
                domainDetails.put(TargetGenerationUtil.DOMAIN_STRING, domainName);
                if (remoteOfficesForDomain.size() == 0) {
                    domainDetails.put(TargetGenerationUtil.HAS_RO_MAPPING, false);                        
                }  else {
                    domainDetails.put(TargetGenerationUtil.HAS_RO_MAPPING, true);
                    domainDetails.put(TargetGenerationUtil.RO_MAPPED, remoteOfficesForDomain);
                }
            }
            if (!domainDetails.isEmpty()) {
                mainTargetsList.add(domainDetails);
            }
        }
        return mainTargetsList;
    }

    /**
     * This gives the same values as getFilterClassID for types 10 to 14, and 0 for any other type.
     */
    private int getNonADFilterClassID(int targetType){
        if(targetType==IP_ADDRESS){
            return 8;
        }else if(targetType==IP_RANGE){
            return 18;
        }else if(targetType==OS_VERSION){
            return 11;
        }else if(targetType==PROCESSOR_ARCHITECTURE){
            return 20;
        }else if(targetType==MACHINE_TYPE){
            return 14;
        }
        return 0;
    }

    private boolean isADFilter(int targetType){
        if(targetType==OU || targetType==SITE 
            || targetType==GROUP || targetType==COMPUTER
            || targetType==USER){
            return true;
        }
        return false;
    }

    private boolean isNonADFilter(int targetType){
        if(targetType==IP_ADDRESS || targetType==IP_RANGE
            || targetType==MACHINE_TYPE || targetType==PROCESSOR_ARCHITECTURE
            || targetType==OS_VERSION){
            return true;
        }
        return false;
    }   

    private boolean isCustomGroup(int targetType){
        if(targetType==CUSTOM_GROUP){
            return true;
        }
        return false;
    }

    /**
     * This gives the same values as getFilterClassID for types 5 to 9, and 0 for any other type.
     */
    private int getADFilterClassID(int targetType){
        if(targetType==OU){
            return 3;
        }else if(targetType==SITE){
            return 2;
        }else if(targetType==GROUP){
            return 4;
        }else if(targetType==COMPUTER){
            return 9;
        }else if(targetType==USER){
            return 7;
        }
        return 0;
    }

    /**
     * Only type 4 is mapped, to 16; any other type gives 0.
     */
    private int getCGFilterClassID(int targetType){
        if(targetType==4){
            return 16;
        }
        return 0;
    }

    private List persistFilter(ArrayList<HashMap> targetList) throws SyMException, DataAccessException, Exception{
        List filterDOList = new ArrayList();
        // The result holds one {DataObject, sequence number} array per remote office of a mapped
        // main filter, or one per unmapped main filter, across all entries.
        int targetComponentsCount = targetList.size();
        for(int count = 0; count < targetComponentsCount; count++){
            // Every entry must hold mainFilters, nonADRefineFilters and adRefineFilters. Copying a
            // missing one into a new collection throws NullPointerException.
            HashMap<String,Object> targetData = new HashMap<String,Object>(targetList.get(count)); // 1. Main Filter, 2. Common Refine List, 3. AD Refine List
            ArrayList<HashMap> mainTargetsList = new ArrayList<HashMap>((ArrayList)targetData.get("mainFilters"));
            ArrayList<HashMap> nonADRefineList =  new ArrayList<HashMap>((ArrayList)targetData.get("nonADRefineFilters"));
            HashMap<String,ArrayList> adRefineTargets =  new HashMap<String,ArrayList>((HashMap)targetData.get("adRefineFilters"));
            int mainTargetsCount = mainTargetsList.size();
            for(int filterCount = 0; filterCount < mainTargetsCount; filterCount++){
                HashMap<String,Object> mainTarget = new HashMap<String,Object>(mainTargetsList.get(filterCount));
                // A null domain throws NullPointerException here.
                String domainName = mainTarget.get("domain").toString();
                ArrayList<HashMap> refineListForSingleDomain;
                // AD refine filters are keyed by the exact domain string. A domain without an
                // entry gets an empty refine list, not an error.
                if(adRefineTargets.containsKey(domainName)){
                    refineListForSingleDomain = new ArrayList<HashMap>(adRefineTargets.get(domainName));
                }else{
                    refineListForSingleDomain = new ArrayList<HashMap>();
                }
                // Each Object[] pairs a DataObject with a sequence number that runs across the
                // whole result. Passing the current size lets createFilterDO continue that count.
                // For example, with 3 arrays already collected and a main target mapped to 2
                // remote offices, the new arrays get 3 and 4.
                int currentTargetCount = filterDOList.size();
                filterDOList.addAll(createFilterDO(mainTarget,refineListForSingleDomain,nonADRefineList,currentTargetCount));
            }
        }
        return filterDOList;
    }

    private List createFilterDO(HashMap<String,Object> mainTarget, ArrayList<HashMap> refineListForSingleDomain, ArrayList<HashMap> nonADRefineList, int currentTargetCount) throws DataAccessException, Exception{
        List filterDOList = new ArrayList();
        // hasROMapping must be present, because unboxing a null throws NullPointerException. When
        // it is true, one DataObject is built per mapped remote office. Otherwise a single
        // DataObject is built for the domain.
        boolean hasROMapped = (Boolean)mainTarget.get("hasROMapping");
        String domainName = (String)mainTarget.get("domain");
        String adDomainName = (String)mainTarget.get("adDomainName");
        boolean isADDomain = isADDomain(domainName);
        int refineForDomainCount = refineListForSingleDomain.size();
        int commonRefineCount = nonADRefineList.size();
        if(hasROMapped){
            // remoteOfficesMapped must be present when hasROMapping is true. An empty list
            // produces no DataObject for this target.
            ArrayList<HashMap> roList = new ArrayList<HashMap>((ArrayList<HashMap>)mainTarget.get("remoteOfficesMapped"));
            int totalROCount = roList.size();
            for(int roCount = 0; roCount < totalROCount; roCount++){
                DataObject filterDO = SyMUtil.getPersistence().constructDataObject();               
                HashMap<String,String> roDetails = new HashMap<String,String>(roList.get(roCount));
                // String.valueOf turns a missing ID or name into the text "null" rather than
                // failing.
                String roId = String.valueOf(roDetails.get("remoteOfficeID"));
                String roName = String.valueOf(roDetails.get("remoteOfficeName"));
                Row filterRow = new Row("Filter");
                filterRow.set("FILTER_TYPE_VALUE",roId);
                filterRow.set("DOMAIN_NETBIOS_NAME",domainName.toUpperCase());
                // The label is the office name, a hyphen and the upper-cased domain. For example,
                // office "Branch1" in domain "corp" gives "Branch1-CORP".
                filterRow.set("BRANCH_LABEL",roName + "-" +domainName.toUpperCase());
                filterRow.set("FILTER_TYPE",Integer.valueOf(getFilterType(2, isADDomain)));
                filterDO.addRow(filterRow);

                boolean rbcaUser = Boolean.FALSE;
                if(rbcaUser){
                    //Add Entry in FilterToRemoteOfficeMap table
                    Row filterRORow = new Row("FilterToRemoteOfficeMap");
                    filterRORow.set("FILTER_ID",filterRow.get("FILTER_ID"));
                    filterRORow.set("BRANCH_OFFICE_ID",roId);
                    filterDO.addRow(filterRORow);
                }
                // One index runs across both refine loops, so the common (non-AD) refine
                // expressions are numbered after the domain's own. For example, 2 domain refines
                // and 1 common refine give indexes 0, 1 and 2.
                int filterExprIndex = 0;
                // When there are no refine filters at all, a single include expression stands for
                // the whole office. Its one component has class 52 and holds the remote office ID.
                if(refineForDomainCount==0 && commonRefineCount==0){
                    int filterCompExprCount = 0;
                    Row filterExprRow = constructFilterExpr(filterRow,22,filterExprIndex);
                    filterDO.addRow(filterExprRow);
                    Row filterCompExpr = constructFilterComponentExpr(filterExprRow,Boolean.FALSE,filterCompExprCount ,52, roId);
                    filterDO.addRow(filterCompExpr);
                }else{
                    if(refineForDomainCount > 0){
                        for(int targetCount=0;targetCount<refineForDomainCount;targetCount++)
                        {
                            HashMap<String,Object> targetRow = new HashMap<String,Object>(refineListForSingleDomain.get(targetCount));
                            int targetType = (Integer)targetRow.get("targetType");
                            boolean isExclude = (Boolean)targetRow.get("isExclude");
                            ArrayList<HashMap> targetValues = new ArrayList<HashMap>((ArrayList)targetRow.get("targetValues"));
                            int valuesCount = targetValues.size();
                            Row filterExprRow = null;
                                // Operator 21 marks an exclude expression and 22 an include one.
                                // constructFilterComponentExpr pairs these with comparators 16 and
                                // 15.
                                if(isExclude)
                                    filterExprRow = constructFilterExpr(filterRow,21,filterExprIndex);
                                else
                                    filterExprRow = constructFilterExpr(filterRow,22,filterExprIndex);
                            filterExprIndex++;
                            filterDO.addRow(filterExprRow);
                            // Component indexes restart at 0 for every expression.
                            int filterCompExprCount = 0;
                            int filterCompClassID = getFilterClassID(targetType);
                            for(int count=0;count<valuesCount;count++){
                                HashMap<String,String> targetDetails = new HashMap<String,String>(targetValues.get(count));                           
                                String targetValue = String.valueOf(targetDetails.get("targetDisplayText"));
                                Row filterCompExpr = constructFilterComponentExpr(filterExprRow,isExclude,filterCompExprCount ,filterCompClassID, targetValue);
                                filterDO.addRow(filterCompExpr);
                                // The GUID parameter row is added only when the value map has an
                                // "id" key. A key mapped to null still adds a row, with the text
                                // "null".
                                if(targetDetails.containsKey("id")){
                                    String targetID = String.valueOf(targetDetails.get("id"));
                                    Row filterCompExprParamForGUID = constructFilterComponentParamsExpr(filterCompExpr,targetID,FilterConstants.FILTER_COMP_PARAMS_BOTH_SIDE_USE);
                                    filterDO.addRow(filterCompExprParamForGUID);
                                }
                                filterCompExprCount++;
                            }
                        }
                    }
                    // This repeats the domain refine construction for the common refine list, and
                    // it runs again for every remote office.
                    if(commonRefineCount>0){
                        for(int targetCount=0;targetCount<commonRefineCount;targetCount++)
                        {
                            HashMap<String,Object> targetRow = new HashMap<String,Object>(nonADRefineList.get(targetCount));
                            int targetType = (Integer)targetRow.get("targetType");
                            boolean isExclude = (Boolean)targetRow.get("isExclude");
                            ArrayList<HashMap> targetValues = new ArrayList<HashMap>((ArrayList)targetRow.get("targetValues"));
                            int valuesCount = targetValues.size();
                            Row filterExprRow = null;
                            if(isExclude)
                                filterExprRow = constructFilterExpr(filterRow,21,filterExprIndex);
                            else
                                filterExprRow = constructFilterExpr(filterRow,22,filterExprIndex);
                            filterExprIndex++;
                            filterDO.addRow(filterExprRow);
                            int filterCompExprCount = 0;
                            int filterCompClassID = getFilterClassID(targetType);
                            for(int count=0;count<valuesCount;count++){
                                HashMap<String,String> targetDetails = new HashMap<String,String>(targetValues.get(count));
                                String targetValue = String.valueOf(targetDetails.get("targetDisplayText"));
                                Row filterCompExpr = constructFilterComponentExpr(filterExprRow,isExclude,filterCompExprCount ,filterCompClassID, targetValue);
                                filterDO.addRow(filterCompExpr);
                                if(targetDetails.containsKey("id")){
                                    String targetID = String.valueOf(targetDetails.get("id"));
                                    Row filterCompExprParamForGUID = constructFilterComponentParamsExpr(filterCompExpr,targetID,FilterConstants.FILTER_COMP_PARAMS_BOTH_SIDE_USE);
                                    filterDO.addRow(filterCompExprParamForGUID);
                                }
                                filterCompExprCount++;
                            }
                        }
                    }
                }
                Object[] filterObj = new Object[2];
                filterObj[0] = filterDO;
                // The post-increment gives the first array the number passed in, and each later
                // remote office gets the next one. The counter is local, so persistFilter takes
                // the list size again before the next call.
                filterObj[1] = currentTargetCount++;
                filterDOList.add(filterObj);
            }
        }else{
                DataObject filterDO = SyMUtil.getPersistence().constructDataObject();
                Row filterRow = new Row("Filter");
                filterRow.set("DOMAIN_NETBIOS_NAME",domainName.toUpperCase());
                // FILTER_TYPE_VALUE keeps the domain name as given, while DOMAIN_NETBIOS_NAME is
                // upper-cased.
                filterRow.set("FILTER_TYPE_VALUE",domainName);
                filterRow.set("FILTER_TYPE",Integer.valueOf(getFilterType(4,isADDomain)));
                filterDO.addRow(filterRow);
                int filterExprIndex = 0;
                if(refineForDomainCount==0 && commonRefineCount==0){
                    int filterCompExprCount = 0;
                        Row filterExprRow = constructFilterExpr(filterRow,22,filterExprIndex);
                        filterDO.addRow(filterExprRow);
                        Row filterCompExpr;
                    // The default component always carries adDomainName, for AD and non-AD domains
                    // alike. Only the class ID differs: 1 or 51.
                    if(isADDomain){
                            filterCompExpr = constructFilterComponentExpr(filterExprRow,Boolean.FALSE,filterCompExprCount ,1, adDomainName);
                    }else{
                            filterCompExpr = constructFilterComponentExpr(filterExprRow,Boolean.FALSE,filterCompExprCount ,51, adDomainName);
                    }
                        filterDO.addRow(filterCompExpr);
                }else{
                    if(refineForDomainCount > 0){
                        for(int targetCount=0;targetCount<refineForDomainCount;targetCount++)
                        {
                            HashMap<String,Object> targetRow = new HashMap<String,Object>(refineListForSingleDomain.get(targetCount));
                            int targetType = (Integer)targetRow.get("targetType");
                            boolean isExclude = (Boolean)targetRow.get("isExclude");
                            ArrayList<HashMap> targetValues = new ArrayList<HashMap>((ArrayList)targetRow.get("targetValues"));
                            int valuesCount = targetValues.size();
                            Row filterExprRow = null;
                                if(isExclude)
                                    filterExprRow = constructFilterExpr(filterRow,21,filterExprIndex);
                                else
                                    filterExprRow = constructFilterExpr(filterRow,22,filterExprIndex);
                            filterExprIndex++;
                            filterDO.addRow(filterExprRow);
                            int filterCompExprCount = 0;
                            int filterCompClassID = getFilterClassID(targetType);
                            for(int count=0;count<valuesCount;count++){
                                HashMap<String,String> targetDetails = new HashMap<String,String>(targetValues.get(count));
                                String targetValue = String.valueOf(targetDetails.get("targetDisplayText"));
                                Row filterCompExpr = constructFilterComponentExpr(filterExprRow,isExclude,filterCompExprCount ,filterCompClassID, targetValue);
                                filterDO.addRow(filterCompExpr);
                                if(targetDetails.containsKey("id")){
                                    String targetID = String.valueOf(targetDetails.get("id"));
                                    Row filterCompExprParamForGUID = constructFilterComponentParamsExpr(filterCompExpr,targetID,FilterConstants.FILTER_COMP_PARAMS_BOTH_SIDE_USE);
                                    filterDO.addRow(filterCompExprParamForGUID);
                                }
                                filterCompExprCount++;
                            }
                        }
                    }
                    if(commonRefineCount>0){
                        for(int targetCount=0;targetCount<commonRefineCount;targetCount++)
                        {
                            HashMap<String,Object> targetRow = new HashMap<String,Object>(nonADRefineList.get(targetCount));
                            int targetType = (Integer)targetRow.get("targetType");
                            boolean isExclude = (Boolean)targetRow.get("isExclude");
                            ArrayList<HashMap> targetValues = new ArrayList<HashMap>((ArrayList)targetRow.get("targetValues"));
                            int valuesCount = targetValues.size();
                            Row filterExprRow = null;
                            if(isExclude)
                                filterExprRow = constructFilterExpr(filterRow,21,filterExprIndex);
                            else
                                filterExprRow = constructFilterExpr(filterRow,22,filterExprIndex);
                            filterExprIndex++;
                            filterDO.addRow(filterExprRow);
                            int filterCompExprCount = 0;
                            int filterCompClassID = getFilterClassID(targetType);
                            for(int count=0;count<valuesCount;count++){
                                HashMap<String,String> targetDetails = new HashMap<String,String>(targetValues.get(count));
                                String targetValue = String.valueOf(targetDetails.get("targetDisplayText"));
                                Row filterCompExpr = constructFilterComponentExpr(filterExprRow,isExclude,filterCompExprCount ,filterCompClassID, targetValue);
                                filterDO.addRow(filterCompExpr);
                                if(targetDetails.containsKey("id")){
                                    String targetID = String.valueOf(targetDetails.get("id"));
                                    Row filterCompExprParamForGUID = constructFilterComponentParamsExpr(filterCompExpr,targetID,FilterConstants.FILTER_COMP_PARAMS_BOTH_SIDE_USE);
                                    filterDO.addRow(filterCompExprParamForGUID);
                                }
                                filterCompExprCount++;
                            }
                        }
                    }
                }                
                Object[] filterObj = new Object[2];
                filterObj[0] = filterDO;
                filterObj[1] = currentTargetCount++;
                filterDOList.add(filterObj);
        }
        return filterDOList;
    }

    private Row constructFilterExpr(Row filterRow, int exprOp,int filterIndex) throws Exception{
        Row filterExprRow = new Row("FilterExpression");
        // Child rows copy the parent's key value as it stands when they are built, so the parent
        // row has to exist before its children.
        filterExprRow.set("FILTER_ID",filterRow.get("FILTER_ID"));
        filterExprRow.set("FILTER_EXPR_OPERATOR",Integer.valueOf(exprOp));
        filterExprRow.set("FILTER_EXPR_INDEX",Integer.valueOf(filterIndex));
        return filterExprRow;
    }

    private Row constructFilterComponentParamsExpr(Row filterCompExprRow, String paramValue,int usagePattern) throws Exception{
        Row filterCompParamsRow = new Row("FilterComponentParams");
        filterCompParamsRow.set("FILTER_COMP_EXPR_ID",filterCompExprRow.get("FILTER_COMP_EXPR_ID"));
        // The parameter name is always RESOURCE_GUID; only the value and usage pattern vary.
        filterCompParamsRow.set("FC_PARAM_NAME","RESOURCE_GUID");
        filterCompParamsRow.set("FC_PARAM_VALUE",paramValue);
        filterCompParamsRow.set("USAGE_PATTERN",Integer.valueOf(usagePattern));
        return filterCompParamsRow;
    }

    private Row constructFilterComponentExpr(Row filterExprRow,boolean isExclude,int filterIndex,int filterClass,String filterCompValue) throws Exception{
        Row filterCompExprRow = new Row("FilterComponentExpr");
        filterCompExprRow.set("FILTER_EXPRESSION_ID",filterExprRow.get("FILTER_EXPRESSION_ID"));
        filterCompExprRow.set("FILTER_CATEGORY_ID",Integer.valueOf(getFilterCategoryID(filterClass)));
        filterCompExprRow.set("FILTER_CLASS_ID",new Integer(filterClass));
        filterCompExprRow.set("FILTER_COMP_VALUE",filterCompValue);
        if(isExclude)
            filterCompExprRow.set("COMPARATOR",new Integer(16));
        else
            filterCompExprRow.set("COMPARATOR",new Integer(15));
        filterCompExprRow.set("IS_EXCLUDE",Boolean.valueOf(isExclude));
        filterCompExprRow.set("FILTER_COMP_INDEX",Integer.valueOf(filterIndex));		
        return filterCompExprRow;
    }


    /**
     * Any type not listed returns 0, and that 0 is still written as the component's class. This
     * mapping and getTargetTypeFromFilterClassID are kept in step, so a pair added here needs its
     * reverse there.
     */
    public int getFilterClassID(int targetType){
        int category=0;
        if(targetType==OS_VERSION)
            category = 11;
        else if(targetType==PROCESSOR_ARCHITECTURE)
            category = 20;
        else if(targetType==OU)
            category = 3;
        else if(targetType==GROUP)
            category = 4;
        else if(targetType==USER)
            category = 7;
        else if(targetType==COMPUTER)
            category = 9;
        else if(targetType==MACHINE_TYPE)
            category = 14;
        else if(targetType==SITE)
            category = 2;
        else if(targetType==CUSTOM_GROUP)
            category = 16;
        else if(targetType==DYN_CUSTOM_GROUP)
            category = 25;
        else if(targetType==IP_ADDRESS)
            category = 8;
        else if(targetType==IP_RANGE)
            category = 18;
        return category;		        	
    }

    /**
     * This is the reverse of getFilterClassID for the twelve classes that method produces. It also
     * maps 52 to 2 and 1 to 4, the default remote office and domain components, and maps 30 to
     * itself. Class 51 and any unlisted class give 0.
     */
    public static  int getTargetTypeFromFilterClassID(int classID){
        int targetType = 0;        
        if(classID==11){
            targetType = 12;
        }else if(classID==20){
            targetType = 13;
        }else if(classID==3){
            targetType = 6;
        }else if(classID==4){
            targetType = 7;
        }else if(classID==7){
            targetType = 9;
        }else if(classID==9){
            targetType = 8;
        }else if(classID==14){
            targetType = 14;
        }else if(classID==2){
            targetType = 5;
        }else if(classID==16){
            targetType = 3;
        }else if(classID == 25){
            targetType = 15;
        }else if(classID == 8){
            targetType = 10;
        }else if(classID == 18){
            targetType = 11;
        }else if(classID == 52){
            targetType = 2;
        }else if(classID == 1){
            targetType = 4;
        }else if(classID == 30){
            targetType = 30;
        }               
        return targetType;
    }

    /**
     * Callers pass a filter class ID here, because constructFilterComponentExpr hands in
     * filterClass. Classes 11, 14 and 20 give 101, 102 and 104. Every other value, including 0, 1,
     * 51 and 52, gives 100.
     */
    public int getFilterCategoryID(int targetType){
        int category=0;
        if(targetType==11)
            category = 101;
        else if(targetType==20)
            category = 104;
        else if(targetType==14)
            category = 102;
        else
            category = 100;
        return category;	
    }

    /**
     * Type 4, used for a whole domain, gives 1 for AD and 2 otherwise. Type 2, used per remote
     * office, gives 5 for AD and 6 otherwise. Any other type gives 1.
     */
    private int getFilterType(int targetType, boolean isADDomain){
        if(targetType==DOMAIN){
            if(isADDomain){
                return 1;
            }else{
                return 2;
            }
        }else if(targetType==REMOTE_OFFICE){
            if(isADDomain){
                return 5;
            }else{
                return 6;
            }
        }
        return 1;
    }

    public String getADDomainNameForDomain(String domain) throws SyMException, DataAccessException{
        String adDomainName=null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource","ManagedDomain",    new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
        Criteria domainNBCri=null;
        // A null domain leaves the query without criteria, so the first ManagedDomain row of any
        // domain is used.
        if(domain!=null){
            Column domainNameCol = Column.getColumn("Resource", "NAME");
            domainNBCri=new Criteria(domainNameCol, domain, QueryConstants.EQUAL,Boolean.FALSE.booleanValue());
        }
        query.setCriteria(domainNBCri);
        query.addSelectColumn(new Column("ManagedDomain","AD_DOMAIN_NAME"));
        query.addSelectColumn(new Column("ManagedDomain","RESOURCE_ID"));
        query.addSelectColumn(new Column("ManagedDomain","IS_AD_DOMAIN"));
        query.addSelectColumn(new Column("Resource","RESOURCE_ID"));
        query.addSelectColumn(new Column("Resource","NAME"));
        DataObject resultDO = null;
        try {
            resultDO=SyMUtil.getPersistence().get(query);
            Iterator iter = resultDO.getRows("ManagedDomain");
            // Only the first matching row is read. With no match the method returns null.
            if(iter.hasNext()){
                Row managedDomainRow = (Row)iter.next();
                // This looks up, within the fetched result, the Resource row that shares the
                // managed domain's RESOURCE_ID.
                Row reseourceRow=resultDO.getRow("Resource",new Criteria(new Column("Resource","RESOURCE_ID"),managedDomainRow.get("RESOURCE_ID"),QueryConstants.EQUAL));
                Boolean isAdDomain = (Boolean)managedDomainRow.get("IS_AD_DOMAIN");
                // AD domains yield AD_DOMAIN_NAME and others yield the Resource NAME. A null
                // IS_AD_DOMAIN fails on unboxing and surfaces as SyMException 1002, like any other
                // error in this block.
                if(isAdDomain){
                    adDomainName = String.valueOf(managedDomainRow.get("AD_DOMAIN_NAME"));
                }else{
                    adDomainName = String.valueOf(reseourceRow.get("NAME"));
                }
            }
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return adDomainName;
    }

    /**
     * Maps each domain id to its resource NAME for domains with managed computers. The id is
     * AD_DOMAIN_NAME for AD domains and NAME otherwise. A repeated id keeps the last row read.
     */
    public  HashMap<String,String> getAllManagedDomainsHash() throws SyMException {
            HashMap<String,String> domainsHash = new HashMap();
            SelectQuery query= new SelectQueryImpl(Table.getTable("Resource"));
            query.addJoin(new Join("Resource","ManagedDomain",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
            query.addSelectColumn(new Column("ManagedDomain","RESOURCE_ID"));
            query.addSelectColumn(new Column("ManagedDomain","AD_DOMAIN_NAME"));
            query.addSelectColumn(new Column("ManagedDomain","IS_AD_DOMAIN"));
            query.addSelectColumn(new Column("Resource","RESOURCE_ID"));
            query.addSelectColumn(new Column("Resource","NAME"));
            Criteria hasManagedComputersCriteria = null;
            Column managedComputerCol = Column.getColumn("ManagedDomain","HAS_MANAGED_COMPUTERS");
            hasManagedComputersCriteria = new Criteria(managedComputerCol,true,QueryConstants.EQUAL);
            query.setCriteria(hasManagedComputersCriteria);
            DataObject resultDO = null;
            try {
                resultDO = SyMUtil.getPersistence().get(query);
                if(!resultDO.isEmpty()){
                    Iterator managedDomains = resultDO.getRows("Resource");
                    while(managedDomains.hasNext()){
                    Row row = (Row) managedDomains.next();
                    Long resourceID = (Long)row.get("RESOURCE_ID");
                    String domainName = (String)row.get("NAME");
                    String id="";
                     // Rows of both tables come back in one DataObject, so each Resource row is
                     // paired with its ManagedDomain row by RESOURCE_ID.
                     Row managedDomain = resultDO.getRow("ManagedDomain",new Criteria(new Column("ManagedDomain","RESOURCE_ID"),resourceID,QueryConstants.EQUAL));
                    boolean isADDomain = (boolean)managedDomain.get("IS_AD_DOMAIN");
                    if(isADDomain){
                        // String.valueOf turns a null AD_DOMAIN_NAME into the key "null" rather
                        // than failing.
                        id = String.valueOf(managedDomain.get("AD_DOMAIN_NAME"));
                    } else {
                        id = domainName;
                    }
                    domainsHash.put(id, domainName);
                    }
                }
            } catch (Exception ex) {
                // Every failure, including a null IS_AD_DOMAIN unboxing, surfaces as SyMException
                // 1002. fillInStackTrace replaces ex's trace with the current one before ex is
                // passed as cause.
                throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
            }

            return domainsHash;
    }

    /**
     * Same keying as the no-argument form, but also limited to domains whose resource NAME is in
     * domainList.
     */
    public  HashMap<String,String> getAllManagedDomainsHash(ArrayList domainList) throws SyMException {
            HashMap<String,String> domainsHash = new HashMap();
            SelectQuery query= new SelectQueryImpl(Table.getTable("Resource"));
            query.addJoin(new Join("Resource","ManagedDomain",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
            query.addSelectColumn(new Column("ManagedDomain","RESOURCE_ID"));
            query.addSelectColumn(new Column("ManagedDomain","AD_DOMAIN_NAME"));
            query.addSelectColumn(new Column("ManagedDomain","IS_AD_DOMAIN"));
            query.addSelectColumn(new Column("Resource","RESOURCE_ID"));
            query.addSelectColumn(new Column("Resource","NAME"));
            Criteria hasManagedComputersCriteria = null;
            Criteria domainNameCriteria = null;
            Column managedComputerCol = Column.getColumn("ManagedDomain","HAS_MANAGED_COMPUTERS");
            Column domainNameCol = Column.getColumn("Resource","NAME");
            hasManagedComputersCriteria = new Criteria(managedComputerCol,true,QueryConstants.EQUAL);
            domainNameCriteria = new Criteria(domainNameCol, domainList.toArray(), QueryConstants.IN,false);
            query.setCriteria(hasManagedComputersCriteria.and(domainNameCriteria));
            DataObject resultDO = null;
            try {
                resultDO = SyMUtil.getPersistence().get(query);
                if(!resultDO.isEmpty()){
                    Iterator managedDomains = resultDO.getRows("Resource");
                    while(managedDomains.hasNext()){
                    Row row = (Row) managedDomains.next();
                    Long resourceID = (Long)row.get("RESOURCE_ID");
                    String domainName = (String)row.get("NAME");
                    String id="";
                     Row managedDomain = resultDO.getRow("ManagedDomain",new Criteria(new Column("ManagedDomain","RESOURCE_ID"),resourceID,QueryConstants.EQUAL));
                    boolean isADDomain = (boolean)managedDomain.get("IS_AD_DOMAIN");
                    if(isADDomain){
                        id = String.valueOf(managedDomain.get("AD_DOMAIN_NAME"));
                    } else {
                        id = domainName;
                    }
                    domainsHash.put(id, domainName);
                    }
                }
            } catch (Exception ex) {
                throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
            }

            return domainsHash;
    }

   /**
    * Returns AD_DOMAIN_NAME values, not a map, for AD domains with managed computers. Duplicates
    * are kept, and a null name is added as "null".
    */
   public ArrayList<String> getADDomainsHash() throws SyMException {
            ArrayList<String> adDomainsList = new ArrayList();
            SelectQuery query= new SelectQueryImpl(Table.getTable("ManagedDomain"));
            query.addSelectColumn(new Column("ManagedDomain","RESOURCE_ID"));
            query.addSelectColumn(new Column("ManagedDomain","AD_DOMAIN_NAME"));
            query.addSelectColumn(new Column("ManagedDomain","IS_AD_DOMAIN"));
            Criteria hasManagedComputersCriteria = null;
            Column managedComputerCol = Column.getColumn("ManagedDomain","HAS_MANAGED_COMPUTERS");
            hasManagedComputersCriteria = new Criteria(managedComputerCol,true,QueryConstants.EQUAL);
            Criteria adDomainCriteria = new Criteria(new Column("ManagedDomain","IS_AD_DOMAIN"),true,QueryConstants.EQUAL);
            hasManagedComputersCriteria = hasManagedComputersCriteria.and(adDomainCriteria);
            query.setCriteria(hasManagedComputersCriteria);
            
            DataObject resultDO = null;
            try {
                resultDO = SyMUtil.getPersistence().get(query);
                if(!resultDO.isEmpty()){
                    Iterator managedDomains = resultDO.getRows("ManagedDomain");
                    while(managedDomains.hasNext()){
                    Row row = (Row) managedDomains.next();
                    String domainName = String.valueOf(row.get("AD_DOMAIN_NAME"));
                    adDomainsList.add(domainName);
                    }
                }
            } catch (Exception ex) {
               throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
            }

            return adDomainsList;
    }
   
   /**
    * Returns the resource NAME of each domain tied to the named branch office; the list is empty
    * when none match.
    */
   private ArrayList getDomainsListForRO(String roName) throws SyMException, DataAccessException{
       ArrayList domainsList = new ArrayList();
       Column boCol = Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME");
       Criteria roNameCriteria = new Criteria(boCol, roName, QueryConstants.EQUAL);
       DataObject roToDomainDO = WANUtil.getInstance().getBranchDomainDO(roNameCriteria);
       Iterator domainIter = null;
       if (!roToDomainDO.isEmpty()) {
           domainIter = roToDomainDO.getRows("Resource");
           while (domainIter.hasNext()) {
               Row domainRow = (Row) domainIter.next();              
               domainsList.add(domainRow.get("NAME"));
           }
       }    
       return domainsList;
   }
   
   /**
    * Keys and values are stringified BRANCH_OFFICE_ID and BRANCH_OFFICE_NAME. Any failure is
    * logged and rethrown as SyMException 1002.
    */
   private HashMap<String,String> getROListForDomain(String domainName) throws SyMException, DataAccessException{
       HashMap<String,String> boList = new HashMap();
       SelectQuery query = domainROMappingQuery();
       Column domainCol = Column.getColumn("Resource", "NAME");
       Column boCol = Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME");
       Criteria roNameCriteria = new Criteria(domainCol, domainName, QueryConstants.EQUAL,false);
       // The criteria and name columns are added here because domainROMappingQuery carries only
       // the join keys.
       query.setCriteria(roNameCriteria);
       query.addSelectColumn(domainCol);
       query.addSelectColumn(boCol);
       DataObject roToDomainDO = null;
       try {
           roToDomainDO = SyMUtil.getPersistence().get(query);
           RelationalAPI.getInstance().getSelectSQL(query);
           Iterator boIter = null;
           if (!roToDomainDO.isEmpty()) {
               boIter = roToDomainDO.getRows("BranchOfficeDetails");
               while (boIter.hasNext()) {
                   Row boRow = (Row) boIter.next();
                   boList.put(String.valueOf(boRow.get("BRANCH_OFFICE_ID")), String.valueOf(boRow.get("BRANCH_OFFICE_NAME")));
               }
           }
       } catch (Exception ex) {
           out.log(Level.SEVERE, "Caught exception while retrieving getting branchtodomainrel DO..", ex);
           throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
       }
       return boList;
   }
   
   /**
    * All joins are inner, so only branch offices linked to a domain that has a ManagedDomain row
    * are returned.
    */
   private SelectQuery domainROMappingQuery(){
       SelectQuery query= new SelectQueryImpl(Table.getTable("BranchToDomainRel"));
       query.addJoin(new Join("BranchToDomainRel","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
       query.addJoin(new Join("BranchToDomainRel","BranchOfficeDetails",new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.INNER_JOIN));
       query.addJoin(new Join("BranchToDomainRel","ManagedDomain",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
       query.addSelectColumn(new Column("BranchToDomainRel","BRANCH_OFFICE_ID"));
       query.addSelectColumn(new Column("BranchToDomainRel","RESOURCE_ID"));
       query.addSelectColumn(new Column("BranchOfficeDetails","BRANCH_OFFICE_ID"));
       query.addSelectColumn(new Column("Resource","RESOURCE_ID"));
       query.addSelectColumn(new Column("ManagedDomain","RESOURCE_ID"));
       return query;
   }
   
   /**
    * Returns the IS_AD_DOMAIN of the last matching row. It returns false when nothing matches, or
    * on any exception, which is logged and not rethrown.
    */
   public boolean isADDomain(String domainName){
        boolean isAD =false;
        SelectQuery query= new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource","ManagedDomain",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
        query.addSelectColumn(new Column("ManagedDomain","RESOURCE_ID"));
        query.addSelectColumn(new Column("ManagedDomain","AD_DOMAIN_NAME"));
        query.addSelectColumn(new Column("ManagedDomain","IS_AD_DOMAIN"));
        query.addSelectColumn(new Column("Resource","RESOURCE_ID"));
        query.addSelectColumn(new Column("Resource","NAME"));
        Criteria domainNameCrit = null;
        Column domainNameCol = Column.getColumn("Resource","NAME");
        domainNameCrit = new Criteria(domainNameCol,domainName,QueryConstants.EQUAL,false);
        query.setCriteria(domainNameCrit);
        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
            if(!resultDO.isEmpty()){
                Iterator managedDomains = resultDO.getRows("ManagedDomain");
                while(managedDomains.hasNext()){
                Row row = (Row) managedDomains.next();
                // A null IS_AD_DOMAIN throws on unboxing here, which the catch below turns into
                // false.
                isAD = (boolean)row.get("IS_AD_DOMAIN");
                
                }
            }
        } catch (Exception ex) {
          out.log(Level.SEVERE,"Caught exception while getting isADDomain value ",ex);  
        }
        
        return isAD;
       
   }
   
   /**
    * targetsList comes from getTargetNames for the login and platform; targetMapping depends only
    * on configType.
    */
   public static JSONObject getTargetTypesList(Long loginID,String configType, int platFormID) throws JSONException,DataAccessException{
         JSONObject targetTypesList = new JSONObject();
         targetTypesList.put("targetsList",getTargetNames(configType,loginID,platFormID));
         targetTypesList.put("targetMapping",getTargetMapping(configType)); 
         return targetTypesList;
    }
   
    /**
     * A null creator id means the branch-office scope is not narrowed by the collection's creator.
     */
    public static JSONObject uiDataForTargetDefinition(Long loginID,String configType, Integer platFormID) throws SyMException, DataAccessException, JSONException{
        return uiDataForTargetDefinition(loginID,configType,null,platFormID);
    }
     
    /**
     * Scope 0 adds no branch restriction, 2 limits to the login's branch offices and 1 only flags
     * custom-group mapping. Each check unboxes loginScope, so a null scope throws
     * NullPointerException.
     */
    public static JSONObject uiDataForTargetDefinition(Long loginID,String configType, Long collCreatedTechId,Integer platFormID) throws SyMException, DataAccessException, JSONException{
        JSONObject targetValuesList = new JSONObject();
        Criteria rbcaCri = null;
        List roInScope = null;
        List domainsInScope = null;
        Long loginScope = getLoginScope(loginID);
        boolean techMappedWithCG = false;
        if(loginScope != 0){
            if(loginScope == 2){ // scope restricted to branch offices
                domainsInScope = new ArrayList<String>();
                roInScope = getROInScope(loginID);
                rbcaCri = new Criteria(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID"),roInScope.toArray(),QueryConstants.IN);
                // The creator's branch offices are ANDed with the login's, so only offices in both
                // lists remain. If the creator has none, only the login's offices apply.
                if(collCreatedTechId != null){ // also limit to the branch offices of the collection's creator
                    List createdTechRos = getROInScope(collCreatedTechId);
                    if(!createdTechRos.isEmpty()){
                        rbcaCri= rbcaCri.and(new Criteria(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID"),createdTechRos.toArray(),QueryConstants.IN));
                    }
                }
            }else if(loginScope == 1){ // scope restricted to custom groups
                techMappedWithCG = true;
            }
        }
       
        // Every path filters on HAS_MANAGED_COMPUTERS, so domains without managed computers never
        // reach the UI lists.
        if(rbcaCri != null) {
            rbcaCri = rbcaCri.and(new Criteria(Column.getColumn("ManagedDomain","HAS_MANAGED_COMPUTERS"),true,QueryConstants.EQUAL));
        }
            else {
            rbcaCri = new Criteria(Column.getColumn("ManagedDomain","HAS_MANAGED_COMPUTERS"),true,QueryConstants.EQUAL);
        }
        DataObject branchDomainDetails = getBranchDomainAndPolicyDO(rbcaCri);
        Iterator domainsIter = null;
        Iterator branchOfficesIter = null;
        Iterator<Row> branchOfficeDomainIter = null; 
        Row domainRow = null;
        Row branchRow = null;
        Row branchToDomainRow = null;
        JSONArray branchOfficeDomainMapping = new JSONArray();
        JSONArray domainsList = new JSONArray();
        JSONArray branchOfficesList = new JSONArray();
        if(!branchDomainDetails.isEmpty()){
            domainsIter = branchDomainDetails.getRows("ManagedDomain");
            while(domainsIter.hasNext()){
                domainRow = (Row) domainsIter.next();                   
                JSONObject domainDetails = new JSONObject();
                Long domainResourceID = (Long)domainRow.get("RESOURCE_ID");
                Criteria domainNameCriteria = new Criteria(new Column("Resource","RESOURCE_ID"),domainResourceID,QueryConstants.EQUAL);
                // Expects a Resource row for every ManagedDomain row in the DataObject; next() on
                // an empty result throws instead of skipping the domain.
                Row resourceRow = (Row) branchDomainDetails.getRows("Resource", domainNameCriteria).next();
                String domain = (String)resourceRow.get("NAME");
                domainDetails.put("domainName",resourceRow.get("NAME"));

                // domainsInScope is created only for scope 2. For other scopes it stays null and
                // is passed to cgBrowseValues as null.
                if(loginScope == 2) {
                    domainsInScope.add(domain);
                }
                Boolean isAdDomain = (Boolean)domainRow.get("IS_AD_DOMAIN");
                domainDetails.put("isADDomain",isAdDomain);
                // Same id rule as getAllManagedDomainsHash: AD domains are keyed by
                // AD_DOMAIN_NAME, others by resource NAME. A null IS_AD_DOMAIN throws on unboxing.
                if(isAdDomain){
                    domainDetails.put("id",domainRow.get("AD_DOMAIN_NAME"));
                }else
                {
                    domainDetails.put("id",resourceRow.get("NAME"));                    
                }
                domainsList.put(domainDetails);
            }
            branchOfficesIter = branchDomainDetails.getRows("BranchOfficeDetails");
            while(branchOfficesIter.hasNext()){
                branchRow = (Row) branchOfficesIter.next();
                JSONObject branchDetails = new JSONObject();
                branchDetails.put("branchID",branchRow.get("BRANCH_OFFICE_ID"));
                branchDetails.put("branchName",branchRow.get("BRANCH_OFFICE_NAME"));
                // Defaults to true, so a branch with no policy relation or no matching policy row
                // counts as having reached its replication window.
                Boolean isRWReached = Boolean.TRUE;
                Row polToBrRel = new Row("PolicyToBranchOfficeRel");
                polToBrRel.set("BRANCH_OFFICE_ID", branchRow.get("BRANCH_OFFICE_ID"));
                polToBrRel = branchDomainDetails.getRow("PolicyToBranchOfficeRel", polToBrRel);
                if(polToBrRel != null){
                    Row policyRow = new Row("ReplicationPolicyDetails");
                    policyRow.set("POLICY_ID", polToBrRel.get("POLICY_ID"));
                    policyRow = branchDomainDetails.getRow("ReplicationPolicyDetails",policyRow);
                    if(policyRow != null){
                        String dayOfWeek = (String)policyRow.get("REP_DAYS_OF_WEEK");
                        String windowStartTime = (String)policyRow.get("REP_WINDOW_START_TIME");
                        String windowEndTime = (String)policyRow.get("REP_WINDOW_END_TIME");
                        Integer replicationInterval = (Integer)policyRow.get("POLLING_INTERVAL");
                        isRWReached = isRepWindowReached(dayOfWeek,windowStartTime,windowEndTime,replicationInterval);
                    }
                }
                branchDetails.put("isRWReached",isRWReached);
                branchOfficesList.put(branchDetails);
            }
            branchOfficeDomainIter = branchDomainDetails.getRows("BranchToDomainRel");
            while (branchOfficeDomainIter.hasNext()) {
            branchToDomainRow = branchOfficeDomainIter.next();
            JSONObject roDomainMapping = new JSONObject();
            roDomainMapping.put("branchID",branchToDomainRow.get("BRANCH_OFFICE_ID"));
              Row resourceRow = branchDomainDetails.getRow("Resource",new Criteria(new Column("Resource","RESOURCE_ID"),branchToDomainRow.get("RESOURCE_ID"),QueryConstants.EQUAL));
               // The mapping takes the Resource row's DOMAIN_NETBIOS_NAME, while domainsList takes
               // NAME, so the two domain strings come from different columns.
               roDomainMapping.put("domainName",resourceRow.get("DOMAIN_NETBIOS_NAME"));             
               branchOfficeDomainMapping.put(roDomainMapping);
           }
        }
        targetValuesList.put("techMappedWithCG",techMappedWithCG);
        // domainsListForCGTech is present in the result only for custom-group scoped logins;
        // techMappedWithCG is always present.
        if(techMappedWithCG) {
            HashMap domainsListForCGTech  = getDomainsListForCGTech(loginID);
            targetValuesList.put("domainsListForCGTech",domainsListForCGTech);
            }
        targetValuesList.put("branchOfficesList",branchOfficesList);
        targetValuesList.put("domainsList",domainsList);  
        targetValuesList.put("branchOfficeDomainMapping",branchOfficeDomainMapping);
        targetValuesList.put("predefinedTargetValues",getTargetValues(platFormID));
        targetValuesList.put("cgBrowseList",cgBrowseValues(loginID,configType,domainsInScope,collCreatedTechId));
        targetValuesList.put("minLengthForSearch",getMinLengthForSearchText());
        return targetValuesList;
    }
    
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
            criteria = new Criteria(new Column("DTRefineTargetMapping", "PRODUCT_TYPE"), new Integer[] { 0, 2 }, QueryConstants.IN);
        }
        else {
            // Outside the enterprise branch, PRODUCT_TYPE is matched against 0 and 1 instead of 0
            // and 2.
            criteria = new Criteria(new Column("DTRefineTargetMapping", "PRODUCT_TYPE"), new Integer[] { 0, 1 }, QueryConstants.IN);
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
                    Criteria domainTypeCriteria = new Criteria(new Column("DTRefineTargetMapping", "PARENT_TARGET_ID"), 4, QueryConstants.EQUAL);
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
                    Criteria refineTypeCriteria = new Criteria(new Column("DTRefineTargetMapping", "REFINE_TARGET_ID"), 8, QueryConstants.EQUAL);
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
                        Criteria setParentTargetIDCrit = new Criteria(new Column("DTRefineTargetMapping", "PARENT_TARGET_ID"), parentTargetID, QueryConstants.EQUAL);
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
                                Criteria setRefineTypeCrit = new Criteria(new Column("DTRefineTargetMapping", "REFINE_TYPE"), refineType, QueryConstants.EQUAL);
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
        query.addJoin(new Join("DTTargetsList", "DTTargetsScope", new String[] { "TARGET_ID" }, new String[] { "TARGET_ID" }, Join.INNER_JOIN));
        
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
        
        Criteria criteria = new Criteria(new Column("DTTargetsList", "CONFIG_TYPE"), configTypeIsNot, QueryConstants.NOT_EQUAL);
        boolean isEnterpriseEdition = Boolean.FALSE;
        CustomerInfoUtil.isPMP();
        // Without a license version the enterprise targets are used
        if (licenseVersion == null || ((productType.equalsIgnoreCase("Enterprise") || productType.equalsIgnoreCase("UEM") || productType.equalsIgnoreCase("Patch") || productType.equalsIgnoreCase("Tools_Professional") || licenseType.equalsIgnoreCase("T")) && !licenseType.equalsIgnoreCase("F"))) {
            // Enterprise editions match PRODUCT_TYPE 2 and the others match 1.
            isEnterpriseEdition = Boolean.TRUE;
            criteria = criteria.and(new Criteria(new Column("DTTargetsScope", "PRODUCT_TYPE"), 2, QueryConstants.EQUAL));
        }
        else {
            criteria = criteria.and(new Criteria(new Column("DTTargetsScope", "PRODUCT_TYPE"), 1, QueryConstants.EQUAL));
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
                    rbcaCriteria = new Criteria(new Column("DTTargetsScope", "LOGIN_SCOPE"), new Integer[] { 0, 2 }, QueryConstants.IN);
                }
                else if (loginScope == 1L) {
                    rbcaCriteria = new Criteria(new Column("DTTargetsScope", "LOGIN_SCOPE"), new Integer[] { 0, 1 }, QueryConstants.IN);
                }                
                criteria = criteria.and(rbcaCriteria);
            }
        }
        // Platforms 2 and 3 get the IS_ENTERPRISE_ONLY condition, and platform 2 also gets a
        // condition on TARGET_ID 13.
        if (platFormID == ConfigConstants.MAC_PF || platFormID == ConfigConstants.LINUX_PF) {
            Criteria mspCriteria = null;
            mspCriteria = new Criteria(new Column("DTTargetsList", "IS_ENTERPRISE_ONLY"), 1, QueryConstants.NOT_EQUAL);
            criteria = criteria.and(mspCriteria);
        }
        
        if (platFormID == ConfigConstants.MAC_PF) {
            Criteria osArchCriteria = null;            
            osArchCriteria = new Criteria(new Column("DTTargetsList", "TARGET_ID"), 13, QueryConstants.NOT_EQUAL);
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
        final Criteria platFormCrit = new Criteria(Column.getColumn("DTTargetValues", "PLATFORM_ID"), platFormID, QueryConstants.EQUAL);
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
                        final Criteria setScopeCrit = new Criteria(new Column("DTTargetValues", "TARGET_ID"), targetID, QueryConstants.EQUAL);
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
                                Criteria setGroupCrit = new Criteria(new Column("DTTargetValues", "GROUP_NAME_I18N"), groupNameI18N, QueryConstants.EQUAL);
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

    /**
     * Counts resources of type 2 and picks the minimum search text length: minLengthVal for a
     * large set, else 1.
     */
    public static int getMinLengthForSearchTextUser(Long minLength, int minLengthVal) {
        Long userCount = null;
        int userResponseVal = 1;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));

        Criteria crit = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(2),
                QueryConstants.EQUAL);
        Column resCountColumn = new Column("Resource", "RESOURCE_ID").count();
        query.addSelectColumn(resCountColumn);
        query.setCriteria(crit);
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);
            // COUNT always yields one row. The value goes through toString so any numeric type the
            // driver returns parses as a long.
            if (ds.next()) {
                if (ds.getValue(1) != null) {
                    userCount = Long.parseLong(ds.getValue(1).toString());
                    // Returns minLengthVal only when the count is strictly above minLength;
                    // otherwise 1. With minLength 500, a count of 800 returns minLengthVal and a
                    // count of 500 returns 1. A null minLength fails here on unboxing once a count
                    // is read.
                    if (userCount > minLength) {
                        userResponseVal = minLengthVal;
                    }
                }
            }
        } catch (SQLException ex) {
            out.log(Level.SEVERE, "getMinLengthForSearchText : SQLException : ", ex);
        } catch (QueryConstructionException ex) {
            out.log(Level.SEVERE, "getMinLengthForSearchText : QueryConstructionException : ", ex);
        } finally {
            try {
                // The data set is closed before the connection it reads from.
                if (ds != null) {
                    ds.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception ex) {
                out.log(Level.SEVERE, "getMinLengthForSearchText : Exception when closing streams : ", ex);
            }
        }
        return userResponseVal;
    }
    /**
     * Same rule as the user count, for type 1 resources joined with ManagedComputer.
     */
    public static int getMinLengthForSearchTextComputer(Long minLength, int minLengthVal) {
        Long computerCount = null;
        int computerResponseVal = 1;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
                Join.INNER_JOIN));
        Criteria crit = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"),
                new Integer(1), QueryConstants.EQUAL);
        Column resCountColumn = new Column("Resource", "RESOURCE_ID").count();
        query.addSelectColumn(resCountColumn);
        query.setCriteria(crit);
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);
            if (ds.next()) {
                if (ds.getValue(1) != null) {
                    computerCount = Long.parseLong(ds.getValue(1).toString());
                    if (computerCount > minLength) {
                        computerResponseVal = minLengthVal;
                    }
                }
            }
        } catch (SQLException ex) {
            out.log(Level.SEVERE, "getMinLengthForSearchText : SQLException : ", ex);
        } catch (QueryConstructionException ex) {
            out.log(Level.SEVERE, "getMinLengthForSearchText : QueryConstructionException : ", ex);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception ex) {
                out.log(Level.SEVERE, "getMinLengthForSearchText : Exception when closing streams : ", ex);
            }
        }
        return computerResponseVal;
    }
    /**
     * Same rule, for type 6 resources joined with ADResource.
     */
    public static int getMinLengthForSearchTextGroup(Long minLength, int minLengthVal) {
        Long groupCount = null;
        int groupResponseVal = 1;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ADResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
                Join.INNER_JOIN));
        Criteria crit = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(6),
                QueryConstants.EQUAL);
        Column resCountColumn = new Column("Resource", "RESOURCE_ID").count();
        query.addSelectColumn(resCountColumn);
        query.setCriteria(crit);
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);
            if (ds.next()) {
                if (ds.getValue(1) != null) {
                    groupCount = Long.parseLong(ds.getValue(1).toString());
                    if (groupCount > minLength) {
                        groupResponseVal = minLengthVal;
                    }
                }
            }
        } catch (SQLException ex) {
            out.log(Level.SEVERE, "getMinLengthForSearchText : SQLException : ", ex);
        } catch (QueryConstructionException ex) {
            out.log(Level.SEVERE, "getMinLengthForSearchText : QueryConstructionException : ", ex);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception ex) {
                out.log(Level.SEVERE, "getMinLengthForSearchText : Exception when closing streams : ", ex);
            }
        }
        return groupResponseVal;
    }
    /**
     * Same rule, for type 7 resources joined with ADResource.
     */
    public static int getMinLengthForSearchTextOU(Long minLength, int minLengthVal) {
        Long OUCount = null;
        int ouReponseVal = 1;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ADResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
                Join.INNER_JOIN));
        Criteria crit = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"),
                new Integer(7), QueryConstants.EQUAL);
        Column resCountColumn = new Column("Resource", "RESOURCE_ID").count();
        query.addSelectColumn(resCountColumn);
        query.setCriteria(crit);
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);
            if (ds.next()) {
                if (ds.getValue(1) != null) {
                    OUCount = Long.parseLong(ds.getValue(1).toString());
                    if (OUCount > minLength) {
                        ouReponseVal = minLengthVal;
                    }
                }
            }
        } catch (SQLException ex) {
            out.log(Level.SEVERE, "getMinLengthForSearchText : SQLException : ", ex);
        } catch (QueryConstructionException ex) {
            out.log(Level.SEVERE, "getMinLengthForSearchText : QueryConstructionException : ", ex);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception ex) {
                out.log(Level.SEVERE, "getMinLengthForSearchText : Exception when closing streams : ", ex);
            }
        }
        return ouReponseVal;
    }

    private String getGUID(String domainNetBiosName, String nameForWhichGUIDNeeded) {
        String guidReturned = "";
        guidReturned = "bzreswhaerhtejtau45634";
        return guidReturned;
    }

    /**
     * Builds the custom groups a login may browse, as JSON from getCustomGroupsList. The scope
     * value from getLoginScope picks the filter: 0 by request type, 1 by the custom groups in
     * scope, 2 by domain.
     */
    public static JSONArray cgBrowseValues(Long loginID, String reqType, List domainObjs, Long tech_id) throws SyMException, DataAccessException, JSONException {
        Long recID = getLoginScope(loginID);
        JSONArray cgArray = new JSONArray();
        List cgTypeVal = new ArrayList();
        int groupType= 0;

        // Base filter: categories 1 and 5, with GROUP_TYPE compared against 9. The scope branches
        // below add to it with AND.
        Criteria cgTypeCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), new Integer[] {Integer.valueOf(1), Integer.valueOf(5)},QueryConstants.IN);
        Criteria cgGroupTypeCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"),Integer.valueOf(9),QueryConstants.NOT_EQUAL);
        Criteria criteria = cgTypeCriteria.and(cgGroupTypeCriteria);

        // Scope 0: restrict to the group type matching the request type
        if (recID.longValue() == 0) {
            // reqType must be non-null here. Any value other than "User", in any case, selects
            // group type 1.
            if (reqType.equalsIgnoreCase("User")) {
                groupType = 2;
            } else {
                groupType = 1;
            }
            cgTypeVal.add(groupType);
            Criteria grptypeCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), cgTypeVal.toArray(), QueryConstants.IN);
            criteria = criteria.and(grptypeCriteria);
        }

        // Scope 2 limits by domain, scope 1 by the custom groups in the technician's scope
        if(recID.longValue()!=0){
            Criteria domCriteria = null;
            if(recID.longValue()==2){
                // For scope 2, domainObjs must be non-null; its entries are matched against
                // DOMAIN_NETBIOS_NAME.
                domCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),domainObjs.toArray(),QueryConstants.IN, false);
            } else if (recID.longValue()==1){
                List scopeCgs = getCGInScope(loginID);
                domCriteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID"),scopeCgs.toArray(),QueryConstants.IN);
                if(tech_id!=null){
                    List cgSpecificTech = getCGInScope(tech_id);
                    // The technician's groups narrow the login scope only when that list is
                    // non-empty. An empty list leaves the login scope's groups as the only limit.
                    if(!cgSpecificTech.isEmpty())
                        domCriteria = domCriteria.and(new Criteria(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID"),cgSpecificTech.toArray(),QueryConstants.IN));
                }
            }
            criteria = criteria.and(domCriteria);
        }
        // Groups of category 2 are added unless the scope is custom-group based
        if(recID.longValue()!=1){
            Criteria nwGrpCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), Integer.valueOf(2), QueryConstants.EQUAL);
            criteria = criteria.or(nwGrpCriteria);
        }
        cgArray = getCustomGroupsList(criteria);
        return cgArray;
    }
    
    /**
     * Each list element must be a Hashtable, else the cast throws. A missing key yields a null
     * value, and org.json then leaves that key out of the object.
     */
    private static JSONArray getCgListFromHash(List cgList) throws JSONException{
        JSONArray cgArray = new JSONArray();
        int cgCount = cgList.size();
        for(int cgIter=0; cgIter<cgCount; cgIter++){
            JSONObject cg = new JSONObject();
            Hashtable cgHash = new Hashtable();
            cgHash = (Hashtable)cgList.get(cgIter);
            cg.put("cgID", cgHash.get("CUSTOM_GP_ID"));
            cg.put("cgName", cgHash.get("CUSTOM_GP_NAME"));
            cgArray.put(cg);
        }
        return cgArray;
    

    }
    /**
     * One domain name per matching Resource row, in name order. The result is empty when the group
     * has no row.
     */
    private JSONArray getDomainsForCG(Long cgID) throws DataAccessException{
        JSONArray domains = new JSONArray();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        selectQuery.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Criteria cgIDCrit = new Criteria(Column.getColumn("CustomGroup","RESOURCE_ID"), cgID,QueryConstants.EQUAL);
        selectQuery.setCriteria(cgIDCrit);
        
        SortColumn sortCol = new SortColumn(Column.getColumn("Resource", "NAME"), true);
        selectQuery.addSortColumn(sortCol);
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        out.log(Level.FINE,"Select Query to get Custom Group : {0}", selectQuery);
        DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        out.log(Level.FINE,"DataObject Obtained : {0}", dobj);
        
        if(!dobj.isEmpty()) {
            Iterator iterator = dobj.getRows("Resource");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                domains.put((String)row.get("DOMAIN_NETBIOS_NAME"));
            }
        }
        return domains;
    }
    /**
     * Lists the groups matching criteria, sorted by resource name, each as cgID, cgName and
     * cgType. Groups not in category 2 also get cgDomains and cgROs. The criteria may refer to
     * Resource, CustomGroup and UserCustomGroupMapping columns, since those are the tables joined
     * here.
     */
    public static JSONArray getCustomGroupsList(Criteria criteria) {

        JSONArray cgList = new JSONArray();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
            selectQuery.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CustomGroup", "UserCustomGroupMapping", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.LEFT_JOIN));
            selectQuery.setCriteria(criteria);
            
            SortColumn sortCol = new SortColumn(Column.getColumn("Resource", "NAME"), true);
            selectQuery.addSortColumn(sortCol);
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            out.log(Level.FINE,"Select Query to get Custom Group : {0}", selectQuery);
            DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
            out.log(Level.FINE,"DataObject Obtained : {0}", dobj);

            if (!dobj.isEmpty() && dobj.containsTable("Resource")) {
                Iterator iterator = dobj.getRows("Resource");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    JSONObject customGpHash = new JSONObject();
                    customGpHash.put("cgID", row.get("RESOURCE_ID"));
                    customGpHash.put("cgName", row.get("NAME"));
                    Criteria cgCriteria = new Criteria(new Column("CustomGroup", "RESOURCE_ID"),row.get("RESOURCE_ID"),QueryConstants.EQUAL);
                    Row cgRow = dobj.getRow("CustomGroup",cgCriteria);
                    // Every Resource row here came through the CustomGroup join, so a CustomGroup
                    // row with the same RESOURCE_ID is expected in the same DataObject.
                    int category = (Integer) cgRow.get("GROUP_CATEGORY");
                    // Category 2 groups get only id, name and type, with no cgDomains or cgROs.
                    if(category != 2){
                        JSONArray domainsList = new JSONArray();
                        domainsList.put(row.get("DOMAIN_NETBIOS_NAME"));
                        customGpHash.put("cgDomains", domainsList);
                        if(((Integer) cgRow.get("GROUP_TYPE")).intValue()!=CustomGroupDetails.CUSTOM_GROUP_TYPE_USER){
                            // getBranchOfficeListForCG returns null when no member maps to a
                            // branch office. org.json drops a key put with a null value, so cgROs
                            // is then absent rather than empty.
                            customGpHash.put("cgROs", getBranchOfficeListForCG((Long) row.get("RESOURCE_ID")));
                        } else {
                            customGpHash.put("cgROs",  getBranchOfficeListForUserCG((Long) row.get("RESOURCE_ID")));
                        }
                    }
                    customGpHash.put("cgType",category);
                    cgList.put(customGpHash);
                }
            }
        } catch (Exception e) {
        	 out.log(Level.WARNING,"Exception occoured in getCustomGroupsList....", e);
        }
        out.log(Level.FINE,"Custom group list for group type {0} is : {1}", cgList);
        return cgList;
    }
    
    /**
     * Collects the BRANCH_OFFICE_ID of every branch office linked to a member of the given custom
     * group.
     */
    public static JSONArray getBranchOfficeListForCG(Long cgResourceID) throws DataAccessException, QueryConstructionException {
        JSONArray branchOfficeArray = null;
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
        selectQuery.addJoin(new Join("CustomGroupMemberRel","BranchMemberResourceRel",new String[]{"MEMBER_RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
        Criteria cgIDCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel","GROUP_RESOURCE_ID"), cgResourceID, QueryConstants.EQUAL);
        selectQuery.setCriteria(cgIDCriteria);
        selectQuery.addSelectColumn(new Column(null,"*"));
        // DISTINCT keeps each branch office row once even when several group members map to it.
        selectQuery.setDistinct(true);
        DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        RelationalAPI.getInstance().getSelectSQL(selectQuery);
        out.log(Level.FINE,"DataObject Obtained : {0}", dobj);
        // Returns null, not an empty array, when nothing matches. Callers must allow for that.
        if (!dobj.isEmpty() && dobj.containsTable("BranchMemberResourceRel")) {
            branchOfficeArray = new JSONArray();
            Iterator iterator = dobj.getRows("BranchMemberResourceRel");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                branchOfficeArray.put(row.get("BRANCH_OFFICE_ID"));
            }
        }
        return branchOfficeArray;
    } 

    /**
     * Returns null, not an empty array, when nothing matches or the result lacks
     * BranchOfficeDetails rows, so callers must check for null. The group's namespace is matched
     * against Resource.NAME through the domain-to-remote-office mapping query.
     */
    public static JSONArray getBranchOfficeListForUserCG(final Long cgResourceID) throws DataAccessException, QueryConstructionException {
        JSONArray branchOfficeArray = null;
        final String domainName = SoMUtil.getInstance().getNameSpaceForResourceID(cgResourceID);
        final SelectQuery slQuery = TargetGenerationUtil.getInstance().domainROMappingQuery();
        final Column domainCol = Column.getColumn("Resource", "NAME");
        final Criteria domainCriteria = new Criteria(domainCol, (Object)domainName, QueryConstants.EQUAL, false);
        slQuery.setCriteria(domainCriteria);
        final DataObject roToDomainDO = SyMUtil.getPersistence().get(slQuery);
        // Both checks are needed, because a non-empty DataObject can still lack the
        // BranchOfficeDetails table.
        if (!roToDomainDO.isEmpty() && roToDomainDO.containsTable("BranchOfficeDetails")) {
            branchOfficeArray = new JSONArray();
            for (final Iterator iterator = roToDomainDO.getRows("BranchOfficeDetails"); iterator.hasNext(); ) {
                final Row row = (Row) iterator.next();
                branchOfficeArray.put(row.get("BRANCH_OFFICE_ID"));
            }
        }
        return branchOfficeArray;
    }
    
    /**
     * Maps a target type to the value used against resource-type columns. 4, 0 and 1 become 5; 8
     * becomes 1; 9 becomes 2; 5 becomes 4; any other value, such as 2, passes through unchanged.
     */
    public static int getTargetTypeForResourceTypeTable(final int targetType) {
        if (targetType == 4 || targetType == 0 || targetType == 1) {
            return 5;
        }
        if (targetType == COMPUTER) {
            return 1;
        }
        if (targetType == USER) {
            return 2;
        }
        if (targetType == SITE) {
            return 4;
        }
        return targetType;
    }
    
    public static JSONObject getValues(final int scopeType, final JSONArray scopeList, final int adTargetType, final int platformID, final int configID) throws DataAccessException, JSONException, Exception {
        final JSONObject responseObject = new JSONObject();
        JSONArray valueList = new JSONArray();
        HashMap scopListForCG = new HashMap();
        // The login decides whether the caller is a technician mapped to custom groups, which
        // changes how type 9 with scope 3 is served.
        final Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        final boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
        // The mapping is not idempotent: 8 becomes 1, and 1 would become 5 if passed again. So
        // only adTargetType goes in here, and the result goes only to the value builders.
        final int targetType = getTargetTypeForResourceTypeTable(adTargetType);
        // Branch order matters. Type 9 with scope 3 also matches the next condition, so the
        // custom-group-technician case must be tested first.
        if (adTargetType == 8 && scopeType == 2) {
            valueList = getROValues(scopeList, targetType, platformID, configID);
        }
        else if (adTargetType == 9 && scopeType == 3 && isTechMapWithCG) {
            scopListForCG = getDomainListForCG(scopeList);
            valueList = getScopeGroupValues(scopListForCG, targetType, platformID, configID);
        }
        else if ((adTargetType == 8 || adTargetType == 9) && scopeType == 3) {
            valueList = getCGValues(scopeList, targetType, platformID, configID);
        }
        else {
            valueList = getDomainValues(scopeList, targetType, platformID, configID);
        }
        responseObject.put("scopeType", scopeType);
        // This echoes the caller's type, not the mapped targetType that the lookups used.
        responseObject.put("targetType", adTargetType);
        responseObject.put("values", (Object)valueList);
        return responseObject;
    }
    
    /**
     * The map keys must be Long custom group IDs and the values domain names, as built by
     * getDomainListForCG. One query covers every domain. Each matching group then receives the
     * resources of its domain.
     */
    public static JSONArray getScopeGroupValues(final HashMap domainToCGMap, final int targetType, final int platformID, final int configID) throws DataAccessException, JSONException, Exception {
        final JSONArray adValueList = new JSONArray();
        final List<String> domainsList = new ArrayList<String>();
        final Set cgList = domainToCGMap.keySet();
        Iterator it = cgList.iterator();
        while (it.hasNext()) {
            final String domainName = (String) domainToCGMap.get(it.next());
            domainsList.add(domainName);
        }
        final SelectQuery selectQuery = getQueryForResource(domainsList, targetType, platformID, configID);
        DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        // The loop runs once per map value. Groups that share a domain each get a copy of that
        // domain's values list.
        for (int domainsCount = domainsList.size(), j = 0; j < domainsCount; ++j) {
            final String domain = domainsList.get(j);
            final JSONObject targetDescription = new JSONObject();
            final JSONArray adList = new JSONArray();
            if (!dobj.isEmpty()) {
                final Criteria domainCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), (Object)domain, QueryConstants.EQUAL, (boolean)Boolean.FALSE);
                final Iterator iterator = dobj.getRows("Resource", domainCriteria);
                while (iterator.hasNext()) {
                    final JSONObject targetDetails = new JSONObject();
                    final Row row = (Row) iterator.next();
                    final Row adResourceRow = dobj.getRow("ADResource", new Criteria(new Column("ADResource", "RESOURCE_ID"), row.get("RESOURCE_ID"), QueryConstants.EQUAL));
                    final Row adContainerRow = dobj.getRow("ADContainer", new Criteria(new Column("ADContainer", "RESOURCE_ID"), row.get("RESOURCE_ID"), QueryConstants.EQUAL));
                    final Row adGroupRow = dobj.getRow("ADGroup", new Criteria(new Column("ADGroup", "RESOURCE_ID"), row.get("RESOURCE_ID"), QueryConstants.EQUAL));
                    targetDetails.put("name",row.get("NAME"));
                    // The dn is chosen in this order: the container's trimmed LOCATION, then the
                    // group's trimmed LOCATION, then the ADResource DN. A resource with no
                    // ADResource row gets its RESOURCE_ID as id and the domain as dn.
                    if (adResourceRow != null) {
                        targetDetails.put("id",adResourceRow.get("GUID"));
                        if (adContainerRow != null) {
                            String location = (String)adContainerRow.get("LOCATION");
                            // Keeps what lies between the first slash and the last one, with the
                            // trailing slash. For example, "a/b/c/d" becomes "b/c/" and "a/b"
                            // becomes "b". A value with no slash is kept whole. LOCATION must be
                            // non-null here.
                            if (location.contains("/")) {
                                location = location.substring(location.indexOf("/") + 1, location.length());
                                if (location.contains("/")) {
                                    location = location.substring(0, location.lastIndexOf("/") + 1);
                                }
                            }
                            targetDetails.put("dn", (Object)location);
                        }
                        else if (adGroupRow != null) {
                            String location = (String)adGroupRow.get("LOCATION");
                            if (location.contains("/")) {
                                location = location.substring(location.indexOf("/") + 1, location.length());
                                if (location.contains("/")) {
                                    location = location.substring(0, location.lastIndexOf("/") + 1);
                                }
                            }
                            targetDetails.put("dn", (Object)location);
                        }
                        else {
                            targetDetails.put("dn", adResourceRow.get("DN"));
                        }
                    }
                    else {
                        targetDetails.put("id", row.get("RESOURCE_ID"));
                        targetDetails.put("dn", (Object)domain);
                    }
                    adList.put((Object)targetDetails);
                }
            }
            it = cgList.iterator();
            while (it.hasNext()) {
                final Long cgID = (Long) it.next();
                final String domainName = (String) domainToCGMap.get(cgID);
                // Case is ignored here when pairing a group with the domain being processed.
                if (domainName.equalsIgnoreCase(domain)) {
                    targetDescription.put("scopeID", (Object)cgID);
                    targetDescription.put("values", (Object)adList);
                    adValueList.put((Object)targetDescription);
                }
            }
        }
        return adValueList;
    }
    
    /**
     * Entries are read as strings and used as they are, both in the group filter and as scopeID.
     * Every input entry yields one result object, with an empty values array when nothing matched.
     */
    public static JSONArray getCGValues(final JSONArray cgList, final int targetType, final int platformID, final int configID) throws DataAccessException, JSONException {
        final JSONArray valueList = new JSONArray();
        final List<String> customGroupList = new ArrayList<String>();
        for (int i = 0; i < cgList.length(); ++i) {
            final String cgname = cgList.getString(i);
            customGroupList.add(cgname);
        }
        final SelectQuery selectQuery = getQueryToFetchCGValues(customGroupList, targetType, platformID, configID);
        final DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        for (int cgCount = customGroupList.size(), j = 0; j < cgCount; ++j) {
            final String cgID = customGroupList.get(j);
            final JSONObject targetDescription = new JSONObject();
            final JSONArray list = new JSONArray();
            if (!dobj.isEmpty()) {
                final Criteria cgCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), (Object)cgID, QueryConstants.EQUAL);
                final Iterator iterator = dobj.getRows("CustomGroupMemberRel", cgCriteria);
                while (iterator.hasNext()) {
                    final JSONObject targetDetails = new JSONObject();
                    final Row row = (Row) iterator.next();
                    final Row resourceRow = dobj.getRow("Resource", new Criteria(new Column("Resource", "RESOURCE_ID"), row.get("MEMBER_RESOURCE_ID"), QueryConstants.EQUAL));
                    // When targetType is 1, every member must have a ManagedComputer row in dobj,
                    // because mcRow is used without a null check.
                    if (targetType == 1) {
                        final Row mcRow = dobj.getRow("ManagedComputer", new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), row.get("MEMBER_RESOURCE_ID"), QueryConstants.EQUAL));
                        targetDetails.put("name",mcRow.get("FULL_NAME"));
                    }
                    else {
                        targetDetails.put("name",resourceRow.get("NAME"));
                    }
                    targetDetails.put("id", resourceRow.get("RESOURCE_ID"));
                    targetDetails.put("domainName", resourceRow.get("DOMAIN_NETBIOS_NAME"));
                    list.put((Object)targetDetails);
                }
            }
            targetDescription.put("scopeID", (Object)cgID);
            targetDescription.put("values", (Object)list);
            valueList.put((Object)targetDescription);
        }
        return valueList;
    }
    
    /**
     * This works like getCGValues, but keys on BRANCH_OFFICE_ID in BranchMemberResourceRel. Each
     * remote office ID in the input yields one result entry, even when it has no members.
     */
    private static JSONArray getROValues(final JSONArray roList, final int targetType, final int platformID, final int configID) throws DataAccessException, JSONException {
        final JSONArray valueList = new JSONArray();
        final List<String> remoteOfficeList = new ArrayList<String>();
        for (int i = 0; i < roList.length(); ++i) {
            final String domainName = roList.getString(i);
            remoteOfficeList.add(domainName);
        }
        final SelectQuery selectQuery = getQueryToFetchROValues(remoteOfficeList, targetType, platformID, configID);
        final DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        for (int remoteOfficeCount = remoteOfficeList.size(), j = 0; j < remoteOfficeCount; ++j) {
            final String remoteOfficeID = remoteOfficeList.get(j);
            final JSONObject targetDescription = new JSONObject();
            final JSONArray list = new JSONArray();
            if (!dobj.isEmpty()) {
                final Criteria roCriteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), (Object)remoteOfficeID, QueryConstants.EQUAL);
                final Iterator iterator = dobj.getRows("BranchMemberResourceRel", roCriteria);
                while (iterator.hasNext()) {
                    final JSONObject targetDetails = new JSONObject();
                    final Row row = (Row) iterator.next();
                    final Row resourceRow = dobj.getRow("Resource", new Criteria(new Column("Resource", "RESOURCE_ID"), row.get("RESOURCE_ID"), QueryConstants.EQUAL));
                    // When targetType is 1, each member needs a ManagedComputer row, because mcRow
                    // is dereferenced directly.
                    if (targetType == 1) {
                        final Row mcRow = dobj.getRow("ManagedComputer", new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), row.get("RESOURCE_ID"), QueryConstants.EQUAL));
                        targetDetails.put("name",mcRow.get("FULL_NAME"));
                    }
                    else {
                        targetDetails.put("name",resourceRow.get("NAME"));
                    }
                    targetDetails.put("id",resourceRow.get("RESOURCE_ID"));
                    targetDetails.put("domainName",resourceRow.get("DOMAIN_NETBIOS_NAME"));
                    list.put((Object)targetDetails);
                }
            }
            targetDescription.put("scopeID", (Object)remoteOfficeID);
            targetDescription.put("values", (Object)list);
            valueList.put((Object)targetDescription);
        }
        return valueList;
    }
    
    /**
     * This runs one query per domain, scoped to the current customer ID, so the cost grows with
     * the number of domains. Rows are distinct and sorted by NAME, so each values array comes out
     * in name order.
     */
    private static JSONArray getDomainObjectsForMSP(final List<String> domainsList, final int targetType, final int platformID, final int configID) throws DataAccessException, JSONException, Exception {
        final JSONArray adObjectList = new JSONArray();
        for (int domainSize = domainsList.size(), i = 0; i < domainSize; ++i) {
            final String domain = domainsList.get(i);
            final JSONObject targetDescription = new JSONObject();
            final JSONArray adList = new JSONArray();
            // A new query is built on each pass, because the domain criteria differ for every
            // entry.
            final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("ContainerADObjectRel"));
            selectQuery.addJoin(new Join("ContainerADObjectRel", "Container", new String[] { "CONTAINER_ID" }, new String[] { "CONTAINER_ID" }, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Container", "CUSTOMER_ID"), (Object)CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Container", "DOMAIN_NETBIOS_NAME"), (Object)domain, QueryConstants.EQUAL, (boolean)Boolean.FALSE));
            criteria = criteria.and(new Criteria(Column.getColumn("ContainerADObjectRel", "RESOURCE_TYPE"), (Object)targetType, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("ContainerADObjectRel", "ADOBJECT_ID"));
            selectQuery.addSelectColumn(new Column("ContainerADObjectRel", "NAME"));
            selectQuery.addSelectColumn(new Column("ContainerADObjectRel", "GUID"));
            selectQuery.addSelectColumn(new Column("ContainerADObjectRel", "DN"));
            selectQuery.addSelectColumn(new Column("Container", "CONTAINER_ID"));
            selectQuery.addSelectColumn(new Column("Container", "DOMAIN_NETBIOS_NAME"));
            selectQuery.addSortColumn(new SortColumn(new Column("ContainerADObjectRel", "NAME"), true));
            selectQuery.setDistinct(true);
            final DataObject domainObject = SyMUtil.getPersistence().get(selectQuery);
            if (domainObject != null) {
                final Iterator iterator = domainObject.getRows("ContainerADObjectRel");
                while (iterator.hasNext()) {
                    final JSONObject targetDetails = new JSONObject();
                    final Row row = (Row) iterator.next();
                    targetDetails.put("id",row.get("GUID"));
                    targetDetails.put("name",row.get("NAME"));
                    targetDetails.put("dn",row.get("DN"));
                    adList.put((Object)targetDetails);
                }
            }
            targetDescription.put("scopeID", (Object)domain);
            targetDescription.put("values", (Object)adList);
            adObjectList.put((Object)targetDescription);
        }
        return adObjectList;
    }
    
    /**
     * Only this method filters the input. Types 1 and 2 keep every name, while other types keep
     * only names that isADDomain accepts. The result can therefore hold fewer scopeIDs than the
     * input.
     */
    private static JSONArray getDomainValues(final JSONArray domains, final int targetType, final int platformID, final int configID) throws DataAccessException, JSONException, Exception {
        final JSONArray adValueList = new JSONArray();
        final List<String> domainsList = new ArrayList<String>();
        for (int i = 0; i < domains.length(); ++i) {
            final String domainName = domains.getString(i);
            // A new instance is created on each pass, because isADDomain is an instance method.
            if (targetType == 1 || targetType == 2 || new TargetGenerationUtil().isADDomain(domainName)) {
                domainsList.add(domainName);
            }
        }
        SelectQuery selectQuery = null;
        if (targetType == 2 || targetType == 1) {
            selectQuery = getQueryForResource(domainsList, targetType, platformID, configID);
        }
        else {
            // The filter above runs before this branch, so the MSP/SAS path also receives only the
            // accepted domains. That path returns its own result and skips the shared query below.
            if (CustomerInfoUtil.getInstance().isMSPorSAS()) {
                return getDomainObjectsForMSP(domainsList, targetType, platformID, configID);
            }
            selectQuery = getQueryToFetchADValues(domainsList, targetType, platformID, configID);
        }
        final DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        for (int domainsCount = domainsList.size(), j = 0; j < domainsCount; ++j) {
            final String domain = domainsList.get(j);
            final JSONObject targetDescription = new JSONObject();
            final JSONArray adList = new JSONArray();
            // Every kept domain still gets an entry with an empty values array when the query
            // returned nothing.
            if (!dobj.isEmpty()) {
                final Criteria domainCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), (Object)domain, QueryConstants.EQUAL, (boolean)Boolean.FALSE);
                final Iterator iterator = dobj.getRows("Resource", domainCriteria);
                while (iterator.hasNext()) {
                    final JSONObject targetDetails = new JSONObject();
                    final Row row = (Row) iterator.next();
                    final Row adResourceRow = dobj.getRow("ADResource", new Criteria(new Column("ADResource", "RESOURCE_ID"), row.get("RESOURCE_ID"), QueryConstants.EQUAL));
                    final Row adContainerRow = dobj.getRow("ADContainer", new Criteria(new Column("ADContainer", "RESOURCE_ID"), row.get("RESOURCE_ID"), QueryConstants.EQUAL));
                    final Row adGroupRow = dobj.getRow("ADGroup", new Criteria(new Column("ADGroup", "RESOURCE_ID"), row.get("RESOURCE_ID"), QueryConstants.EQUAL));
                    if (targetType == 1) {
                        final Row mcRow = dobj.getRow("ManagedComputer", new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), row.get("RESOURCE_ID"), QueryConstants.EQUAL));
                        targetDetails.put("name",mcRow.get("FULL_NAME"));
                    }
                    else {
                        targetDetails.put("name",row.get("NAME"));
                    }
                    if (adResourceRow != null) {
                        targetDetails.put("id",adResourceRow.get("GUID"));
                        if (adContainerRow != null) {
                            String location = (String)adContainerRow.get("LOCATION");
                            if (location.contains("/")) {
                                location = location.substring(location.indexOf("/") + 1, location.length());
                                if (location.contains("/")) {
                                    location = location.substring(0, location.lastIndexOf("/") + 1);
                                }
                            }
                            targetDetails.put("dn", (Object)location);
                        }
                        else if (adGroupRow != null) {
                            String location = (String)adGroupRow.get("LOCATION");
                            if (location.contains("/")) {
                                location = location.substring(location.indexOf("/") + 1, location.length());
                                if (location.contains("/")) {
                                    location = location.substring(0, location.lastIndexOf("/") + 1);
                                }
                            }
                            targetDetails.put("dn", (Object)location);
                        }
                        else {
                            targetDetails.put("dn", adResourceRow.get("DN"));
                        }
                    }
                    else {
                        targetDetails.put("id",row.get("RESOURCE_ID"));
                        targetDetails.put("dn",domain);
                    }
                    adList.put((Object)targetDetails);
                }
            }
            targetDescription.put("scopeID", (Object)domain);
            targetDescription.put("values", (Object)adList);
            adValueList.put((Object)targetDescription);
        }
        return adValueList;
    }
    
    /**
     * Maps each custom group resource ID to its domain NetBIOS name. It covers only the groups
     * mapped to this login whose GROUP_TYPE is 1. The result is empty when there are none.
     */
    private static HashMap getDomainsListForCGTech(final Long loginID) throws DataAccessException {
        final HashMap cgMappedDomainList = new HashMap();
        final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("UserCustomGroupMapping"));
        selectQuery.addJoin(new Join("UserCustomGroupMapping", "Resource", new String[] { "GROUP_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("UserCustomGroupMapping", "CustomGroup", new String[] { "GROUP_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
        final Criteria criteria = new Criteria(new Column("UserCustomGroupMapping", "LOGIN_ID"), (Object)loginID, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), (Object)CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER, QueryConstants.EQUAL));
        selectQuery.setCriteria(criteria);
        selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        final DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        if (!dobj.isEmpty()) {
            final Iterator iterator = dobj.getRows("Resource");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                cgMappedDomainList.put(row.get("RESOURCE_ID"), row.get("DOMAIN_NETBIOS_NAME"));
            }
        }
        return cgMappedDomainList;
    }
    
    /**
     * Builds the group-ID-to-domain map that getScopeGroupValues reads. IDs with no Resource row
     * are left out, so they produce no entry downstream.
     */
    private static HashMap getDomainListForCG(final JSONArray scopeList) throws DataAccessException, JSONException {
        final HashMap cgMappedDomainList = new HashMap();
        final List<Long> cgList = new ArrayList<Long>();
        for (int i = 0; i < scopeList.length(); ++i) {
            // Each scope entry must be a numeric string. Anything else throws
            // NumberFormatException before any query runs.
            final Long cgResourceID = Long.parseLong(scopeList.getString(i));
            cgList.add(cgResourceID);
        }
        final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("Resource"));
        final Criteria cgIDCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), (Object)cgList.toArray(), QueryConstants.IN);
        selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "NAME"));
        selectQuery.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.setCriteria(cgIDCriteria);
        final DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        if (!dobj.isEmpty()) {
            final Iterator iterator = dobj.getRows("Resource");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                // A later row with the same RESOURCE_ID overwrites the earlier one, so each group
                // keeps one domain.
                cgMappedDomainList.put(row.get("RESOURCE_ID"), row.get("DOMAIN_NETBIOS_NAME"));
            }
        }
        return cgMappedDomainList;
    }

    /**
     * Returns one DOMAIN_NETBIOS_NAME per matching Resource row, so the list can hold the same
     * domain several times and can hold nulls. An empty result gives an empty list. RESOURCE_ID
     * and NAME are selected but not read.
     */
    private static List getDomainListForCG(List cgIDList) throws DataAccessException, JSONException {
        List cgMappedDomainList = new ArrayList();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        Criteria cgIDCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), cgIDList.toArray(), QueryConstants.IN);
        selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "NAME"));
        selectQuery.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.setCriteria(cgIDCriteria);
        DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        if (!dobj.isEmpty()) {
            Iterator iterator = dobj.getRows("Resource");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                cgMappedDomainList.add(row.get("DOMAIN_NETBIOS_NAME"));
            }
        }
        return cgMappedDomainList;
    }

    /**
     * Builds, but does not run, a query for resources belonging to the given branch offices. For
     * target type 1 it also requires the platform, the optional flavor set and a MANAGED_STATUS of
     * 61.
     */
    private static SelectQuery getQueryToFetchROValues(List remoteOfficeList, int targetType, int platformID, int configID) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        selectQuery.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Criteria roCriteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), remoteOfficeList.toArray(), QueryConstants.IN);
        // Without this branch, rows are filtered by branch-office membership only. No
        // resource-type or platform condition is applied.
        if (targetType == 1) { // only for scope as computer
            selectQuery.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Join osFamilyJoin = new Join("Computer", "OSFamily", new String[]{"OSFAMILY_ID"}, new String[]{"OSFAMILY_ID"}, Join.LEFT_JOIN);
            selectQuery.addJoin(osFamilyJoin);
            Criteria pfCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformID, QueryConstants.EQUAL);
            // The flavor filter applies only when platformID is 3. Config 803 uses the
            // LINUX_FLAVORS_SD set, and 800, 804 and 854 use LINUX_FLAVORS. Any other config on
            // platform 3 gets the platform condition alone. The OSFamily join above exists for
            // these conditions.
            if (platformID == ConfigConstants.LINUX_PF) {
                if (configID == ConfigConstants.LINUX_INSTALLER) {
                    Criteria osFlavorCrit = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), PatchConstants.LINUX_FLAVORS_SD, QueryConstants.IN);
                    pfCriteria = pfCriteria.and(osFlavorCrit);
                } else if (configID == ConfigConstants.LINUX_PATCH_INSTALL || configID == ConfigConstants.AUTO_LINUX_PATCH_DEPLOY || configID == ConfigConstants.TESTGROUP_DEPLOY_LINUX) {
                    Criteria osFlavorCrit = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), PatchConstants.LINUX_FLAVORS, QueryConstants.IN);
                    pfCriteria = pfCriteria.and(osFlavorCrit);
                }
            }
            roCriteria = roCriteria.and(pfCriteria);
            Criteria licenceCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
            roCriteria = roCriteria.and(licenceCrit);
            selectQuery.addSelectColumn(new Column("ManagedComputer", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("ManagedComputer", "FULL_NAME"));
        }
        selectQuery.setCriteria(roCriteria);
        selectQuery.addSelectColumn(new Column("BranchMemberResourceRel", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "NAME"));
        selectQuery.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.addSortColumn(new SortColumn(new Column("Resource", "NAME"), true));
        // Distinct guards against the added joins returning the same resource more than once. Rows
        // are ordered by Resource.NAME.
        selectQuery.setDistinct(true);
        return selectQuery;
    }

    /**
     * Builds a query for members of the given custom groups whose RESOURCE_TYPE equals targetType.
     * Members are matched on MEMBER_RESOURCE_ID and groups on GROUP_RESOURCE_ID.
     */
    private static SelectQuery getQueryToFetchCGValues(List cgList, int targetType, int platformID, int configID) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
        Criteria cgCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgList.toArray(), QueryConstants.IN);
        Criteria cgTypeCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), targetType, QueryConstants.EQUAL);
        Criteria finalCriteria = cgCriteria.and(cgTypeCriteria);
        // The CG, AD and resource queries repeat the same platform and flavor block. A change to
        // the flavor rules must be made in all four builders.
        if (targetType == 1) { // only for scope as computer
            selectQuery.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Join osFamilyJoin = new Join("Computer", "OSFamily", new String[]{"OSFAMILY_ID"}, new String[]{"OSFAMILY_ID"}, Join.LEFT_JOIN);
            selectQuery.addJoin(osFamilyJoin);
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria pfCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformID, QueryConstants.EQUAL);
            if (platformID == ConfigConstants.LINUX_PF) {
                if (configID == ConfigConstants.LINUX_INSTALLER) {
                    Criteria osFlavorCrit = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), PatchConstants.LINUX_FLAVORS_SD, QueryConstants.IN);
                    pfCriteria = pfCriteria.and(osFlavorCrit);
                } else if (configID == ConfigConstants.LINUX_PATCH_INSTALL || configID == ConfigConstants.AUTO_LINUX_PATCH_DEPLOY || configID == ConfigConstants.TESTGROUP_DEPLOY_LINUX) {
                    Criteria osFlavorCrit = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), PatchConstants.LINUX_FLAVORS, QueryConstants.IN);
                    pfCriteria = pfCriteria.and(osFlavorCrit);
                }
            }
            finalCriteria = finalCriteria.and(pfCriteria);
            Criteria licenceCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
            finalCriteria = finalCriteria.and(licenceCrit);
            selectQuery.addSelectColumn(new Column("ManagedComputer", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("ManagedComputer", "FULL_NAME"));
        }
        selectQuery.setCriteria(finalCriteria);
        selectQuery.addSelectColumn(new Column("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "NAME"));
        selectQuery.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.addSortColumn(new SortColumn(new Column("Resource", "NAME"), true));
        selectQuery.setDistinct(true);
        return selectQuery;
    }

    /**
     * Builds a query for AD-backed resources in the given domains with RESOURCE_TYPE equal to
     * targetType. It also returns the DN and GUID from ADResource.
     */
    private static SelectQuery getQueryToFetchADValues(List domainsList, int targetType, int platformID, int configID) throws DataAccessException, Exception {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        selectQuery.addJoin(new Join("Resource", "ADResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        Criteria domainsCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainsList.toArray(), QueryConstants.IN, false);
        Criteria adTypeCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), targetType, QueryConstants.EQUAL);
        Criteria finalCriteria = domainsCriteria.and(adTypeCriteria);
        if (targetType == 1) {
            selectQuery.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Join osFamilyJoin = new Join("Computer", "OSFamily", new String[]{"OSFAMILY_ID"}, new String[]{"OSFAMILY_ID"}, Join.LEFT_JOIN);
            selectQuery.addJoin(osFamilyJoin);
            Criteria pfCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformID, QueryConstants.EQUAL);
            if (platformID == ConfigConstants.LINUX_PF) {
                if (configID == ConfigConstants.LINUX_INSTALLER) {
                    Criteria osFlavorCrit = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), PatchConstants.LINUX_FLAVORS_SD, QueryConstants.IN);
                    pfCriteria = pfCriteria.and(osFlavorCrit);
                } else if (configID == ConfigConstants.LINUX_PATCH_INSTALL || configID == ConfigConstants.AUTO_LINUX_PATCH_DEPLOY || configID == ConfigConstants.TESTGROUP_DEPLOY_LINUX) {
                    Criteria osFlavorCrit = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), PatchConstants.LINUX_FLAVORS, QueryConstants.IN);
                    pfCriteria = pfCriteria.and(osFlavorCrit);
                }
            }
            finalCriteria = finalCriteria.and(pfCriteria);
            // The login comes from the current request's auth context, not from a parameter. The
            // query built here therefore depends on who calls it.
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // getLoginScope must return non-null, since the != 0 comparison unboxes the Long. A
            // non-zero scope limits results to resources mapped to the current login through
            // UserResourceMapping.
            Long loginType = getLoginScope(loginID);
            if (loginType != 0) {
                selectQuery.addJoin(new Join("Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                Criteria rbcaCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                finalCriteria = finalCriteria.and(rbcaCriteria);
            }
        } else if (targetType == 6) {
            selectQuery.addJoin(new Join("Resource", "ADContainer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(new Column("ADContainer", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("ADContainer", "LOCATION"));
        } else if (targetType == 7) {
            selectQuery.addJoin(new Join("Resource", "ADGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(new Column("ADGroup", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("ADGroup", "LOCATION"));
        }
        selectQuery.setCriteria(finalCriteria);
        selectQuery.addSelectColumn(new Column("ADResource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("ADResource", "DN"));
        selectQuery.addSelectColumn(new Column("ADResource", "GUID"));
        selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "NAME"));
        selectQuery.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.addSortColumn(new SortColumn(new Column("Resource", "NAME"), true));
        selectQuery.setDistinct(true);
        return selectQuery;
    }

    /**
     * Like getQueryToFetchADValues but without the ADResource join. For target type 1 it adds the
     * MANAGED_STATUS condition and the ManagedComputer name columns.
     */
    private static SelectQuery getQueryForResource(List domainsList, int targetType, int platformID, int configID) throws DataAccessException, Exception {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        Criteria domainsCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainsList.toArray(), QueryConstants.IN, false);
        Criteria adTypeCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), targetType, QueryConstants.EQUAL);
        Criteria finalCriteria = domainsCriteria.and(adTypeCriteria);
        if (targetType == 1) {
            selectQuery.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Join osFamilyJoin = new Join("Computer", "OSFamily", new String[]{"OSFAMILY_ID"}, new String[]{"OSFAMILY_ID"}, Join.LEFT_JOIN);
            selectQuery.addJoin(osFamilyJoin);
            Criteria pfCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformID, QueryConstants.EQUAL);
            if (platformID == ConfigConstants.LINUX_PF) {
                if (configID == ConfigConstants.LINUX_INSTALLER) {
                    Criteria osFlavorCrit = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), PatchConstants.LINUX_FLAVORS_SD, QueryConstants.IN);
                    pfCriteria = pfCriteria.and(osFlavorCrit);
                } else if (configID == ConfigConstants.LINUX_PATCH_INSTALL || configID == ConfigConstants.AUTO_LINUX_PATCH_DEPLOY || configID == ConfigConstants.TESTGROUP_DEPLOY_LINUX) {
                    Criteria osFlavorCrit = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), PatchConstants.LINUX_FLAVORS, QueryConstants.IN);
                    pfCriteria = pfCriteria.and(osFlavorCrit);
                }
            }
            // This condition refers to ManagedComputer. The join added further down must stay,
            // because criteria are only resolved when the whole query runs, so creating the
            // condition first is fine.
            Criteria licenceCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
            finalCriteria = finalCriteria.and(pfCriteria);
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            finalCriteria = finalCriteria.and(licenceCrit);
            Long loginType = getLoginScope(loginID);
            // Same per-login restriction as in getQueryToFetchADValues. This query additionally
            // requires the MANAGED_STATUS condition.
            if (loginType != 0) {  // RBAC login
                selectQuery.addJoin(new Join("Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                Criteria rbcaCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                finalCriteria = finalCriteria.and(rbcaCriteria);
            }
            selectQuery.addSelectColumn(new Column("ManagedComputer", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("ManagedComputer", "FULL_NAME"));
        }
        selectQuery.setCriteria(finalCriteria);
        selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "NAME"));
        selectQuery.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.addSortColumn(new SortColumn(new Column("Resource", "NAME"), true));
        selectQuery.setDistinct(true);
        return selectQuery;
    }

    /**
     * The row is only placed in the returned DataObject. Nothing is written here, so the caller
     * decides whether and how it is persisted. The JSON string is stored as given, without
     * parsing.
     */
    public static DataObject addTargetJsonToCollProps(String targetJsonString) throws DataAccessException {
        DataObject targetDO = SyMUtil.getPersistence().constructDataObject();
        Row targetRow = new Row("DTMainTargetDetails");
        targetRow.set("MAIN_FILTER_DETAILS", targetJsonString);
        targetRow.set("DISPLAY_ORDER", 0);
        targetDO.addRow(targetRow);
        return targetDO;
    }

    /**
     * Picks the generator for the filter framework the id's targets are stored in, and uses the
     * edition only to choose between the old generators.
     */
    public static JSONObject getTargetData(Long id, String tableToJoin, String columnToJoinFilter, Long loginID) {
        JSONObject targetData = new JSONObject();
        boolean isEnterpriseEdition = true;
        try {
            String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion();
            String licenseType = DCLicenseHandler.getInstance().getLicenseType();
            String productType = DCLicenseHandler.getInstance().getProductType();
            // isEnterpriseEdition ends up false only when a license version exists and either the
            // license type is "F", or the product type is none of the four listed and the license
            // type is not "T". Examples: "Professional" with "R" gives false, "Professional" with
            // "T" stays true, "Enterprise" with "F" gives false, and a null version always stays
            // true. When the version is non-null, productType and licenseType must be non-null or
            // equalsIgnoreCase throws, and that exception is not caught below.
            if (licenseVersion != null && ((!productType.equalsIgnoreCase("Enterprise") && !productType.equalsIgnoreCase("UEM") && !productType.equalsIgnoreCase("Patch") && !productType.equalsIgnoreCase("Tools_Professional") && !licenseType.equalsIgnoreCase("T")) || licenseType.equalsIgnoreCase("F"))) {
                isEnterpriseEdition = false;
            }
            // The new filter framework is checked first for every edition and receives the edition
            // flag. Only the old framework branches on edition.
            if (targetsInNewFilterFramework(id, tableToJoin, columnToJoinFilter)) {
                targetData = generateTargetDataFromNewFilterDO(id, tableToJoin, columnToJoinFilter, loginID, isEnterpriseEdition);
            } else if (!isEnterpriseEdition) {
                targetData = generateTargetDataFromOldFilterDO(id, tableToJoin, columnToJoinFilter, loginID);
            } else {
                targetData = generateTargetDataFromOldFilterDOEE(id, tableToJoin, columnToJoinFilter, loginID);
            }
        } catch (DataAccessException ex) {
            out.log(Level.SEVERE, "Exception occurred in getTargetData :" + ex);
            ex.printStackTrace();
        } catch (JSONException ex) {
            out.log(Level.SEVERE, "Exception occurred in getTargetData :" + ex);
            ex.printStackTrace();
        } catch (SyMException ex) {
            out.log(Level.SEVERE, "Exception occurred in getTargetData :" + ex);
            ex.printStackTrace();
        }
        out.log(Level.INFO, "Target data for collection or Tarsk ID " + id + " is " + targetData.toString());
        return targetData;
    }

    /**
     * This overload differs from the one above only in its last parameter (Boolean here, Long
     * there). A call passing a literal null as that argument will not compile because the call is
     * ambiguous; cast it to pick one.
     */
    public static JSONObject getTargetData(Long id, String tableToJoin, String columnToJoinFilter, Boolean isScheduleConfig) {
        JSONObject targetData = new JSONObject();
        boolean isEnterpriseEdition = true;
        try {
            String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion();
            String licenseType = DCLicenseHandler.getInstance().getLicenseType();
            String productType = DCLicenseHandler.getInstance().getProductType();
            // Same edition rule as in the loginID overload. Keep the two in step.
            if (licenseVersion != null && ((!productType.equalsIgnoreCase("Enterprise") && !productType.equalsIgnoreCase("UEM") && !productType.equalsIgnoreCase("Patch") && !productType.equalsIgnoreCase("Tools_Professional") && !licenseType.equalsIgnoreCase("T")) || licenseType.equalsIgnoreCase("F"))) {
                isEnterpriseEdition = false;
            }
            if (targetsInNewFilterFramework(id, tableToJoin, columnToJoinFilter)) {
                targetData = generateTargetDataFromNewFilterDO(id, tableToJoin, columnToJoinFilter, isEnterpriseEdition, isScheduleConfig);
            } else if (!isEnterpriseEdition) {
                targetData = generateTargetDataFromOldFilterDO(id, tableToJoin, columnToJoinFilter, isScheduleConfig);
            } else {
                targetData = generateTargetDataFromOldFilterDOEE(id, tableToJoin, columnToJoinFilter, isScheduleConfig);
            }
        } catch (DataAccessException ex) {
            out.log(Level.SEVERE, "Exception occurred in getTargetData :" + ex);
            ex.printStackTrace();
        } catch (JSONException ex) {
            out.log(Level.SEVERE, "Exception occurred in getTargetData :" + ex);
            ex.printStackTrace();
        } catch (SyMException ex) {
            out.log(Level.SEVERE, "Exception occurred in getTargetData :" + ex);
            ex.printStackTrace();
        }
        out.log(Level.INFO, "Target data for collection or Tarsk ID " + id + " is " + targetData.toString());
        return targetData;
    }

    /**
     * Returns true when at least one Filter row of FILTER_TYPE 8 is linked to the collection
     * through the given join table and column. An empty result gives false.
     */
    private static boolean targetsInNewFilterFramework(Long collectionID, String tableToJoin,  String columnToJoinFilter) throws DataAccessException {

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Filter"));
        selectQuery.addJoin(new Join("Filter", tableToJoin,
                new String[]{"FILTER_ID"},
                new String[]{"FILTER_ID"},
                Join.INNER_JOIN));
        
        Criteria collnIDCrit = new Criteria(Column.getColumn(tableToJoin, columnToJoinFilter), collectionID, QueryConstants.EQUAL);
        selectQuery.setCriteria(collnIDCrit.and((new Criteria(new Column("Filter", "FILTER_TYPE"), Integer.valueOf(8), QueryConstants.EQUAL))));
        selectQuery.addSelectColumn(new Column(null, "*"));

        DataObject targetDO = SyMUtil.getPersistence().get(selectQuery);

        if (targetDO.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the target JSON for one collection. allTargets holds one singleTargetComponent array
     * per filter. isUserConfigBasedOnROorWG is a string, "true" or "false", not a boolean.
     * allTargets is left out when any filter fails conversion.
     */
    private static JSONObject generateTargetDataFromNewFilterDO(Long collectionID, String tableToJoinFilter, String columnToJoinFilter, Long loginID, boolean isEnterpriseEdition) throws DataAccessException, JSONException, SyMException  {
        boolean isTechMapWithCG = false;                          //User level details
        boolean isTechMapWithRO = false;                          //User level details
        boolean isTechMapWithCGFromDO = false;
        boolean isTechMapWithROFromDO = false;
        boolean isAdminLogin = false;
        boolean isFilterConversionFailed = false;
        String isUserConfigBasedOnROorWG = "false";
        // Only FilterToCollection joins look up the real type. Other join tables keep 1, so they
        // can never set isUserConfigBasedOnROorWG, which needs type 2.
        int collection_type = 1;

        if(tableToJoinFilter.equalsIgnoreCase("FilterToCollection")) {
            collection_type = CollectionUtil.getCollectionType(collectionID);
        }

        // These are computed even when a login is given, because the admin rewrite of custom group
        // targets depends on the stored mapping, not the user's.
        isTechMapWithCGFromDO = isTechMappedWithCG(collectionID, tableToJoinFilter,columnToJoinFilter);
        isTechMapWithROFromDO = isTechMappedWithRO(collectionID, tableToJoinFilter,columnToJoinFilter);

        // A logged-in user mapped to neither custom group nor RO counts as admin. With a null
        // loginID, isAdminLogin stays false, so the custom-group-to-domain rewrite never runs.
        if (loginID != null) {
            isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
            isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
            if (!isTechMapWithCG && !isTechMapWithRO) {
                isAdminLogin = true;
            }
        }
        else {
            isTechMapWithCG = isTechMapWithCGFromDO;
            isTechMapWithRO = isTechMapWithROFromDO;
        }

        JSONObject targetData = new JSONObject();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Filter"));
        Join filterJoin = new Join("Filter", tableToJoinFilter,
                new String[]{"FILTER_ID"},
                new String[]{"FILTER_ID"},
                Join.INNER_JOIN);
        Join filterExprJoin = new Join("Filter", "FilterExpression",
                new String[]{"FILTER_ID"},
                new String[]{"FILTER_ID"},
                Join.INNER_JOIN);
        Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr",
                new String[]{"FILTER_EXPRESSION_ID"},
                new String[]{"FILTER_EXPRESSION_ID"},
                Join.INNER_JOIN);
        Join filterValueJoin = new Join("FilterComponentExpr", "FilterComponentValue",
                new String[]{"FILTER_COMP_EXPR_ID"},
                new String[]{"FILTER_COMP_EXPR_ID"},
                Join.INNER_JOIN);
        // This is the only LEFT join, so values without a params row are still returned. The other
        // joins are inner, so a filter lacking any expression, component or value row is left out.
        Join filterValueParamsJoin = new Join("FilterComponentValue", "FilterCompValueParams",
                new String[]{"FILTER_COMP_VALUE_ID"},
                new String[]{"FILTER_COMP_VALUE_ID"},
                Join.LEFT_JOIN);

        selectQuery.addJoin(filterJoin);
        selectQuery.addJoin(filterExprJoin);
        selectQuery.addJoin(filterCompExprJoin);
        selectQuery.addJoin(filterValueJoin);
        selectQuery.addJoin(filterValueParamsJoin);

        Criteria collectionIDCrit = new Criteria(Column.getColumn(tableToJoinFilter, columnToJoinFilter), collectionID, QueryConstants.EQUAL);
        // Expressions of type 2 are never fetched. Type 1 is the main target, and every other type
        // fetched is treated as non-main.
        Criteria filterExprCrit = new Criteria(Column.getColumn("FilterExpression", "FILTER_EXPRESSION_TYPE"), Integer.valueOf(2), QueryConstants.NOT_EQUAL);
        Criteria targetDataCrit = collectionIDCrit.and(filterExprCrit);
        selectQuery.setCriteria(targetDataCrit);

        selectQuery.addSelectColumn(new Column(null, "*"));
        // Filters appear in allTargets in ascending FILTER_ID order.
        selectQuery.addSortColumn(new SortColumn(new Column(tableToJoinFilter, "FILTER_ID"), true));
        DataObject filterDO = SyMUtil.getPersistence().get(selectQuery);

        //To hold the array of JSONObject, each of which holds information of a row of filter expression table
        JSONArray allTargets = new JSONArray();
        // The single fetched DataObject is narrowed in memory at each level below instead of being
        // queried again.
        Iterator countFilter = filterDO.getRows("Filter");

        //Inorder to traverse all the filter expression of a single filter id
        while (countFilter.hasNext()) {

            JSONArray singleFilterComponent = new JSONArray();
            Row filterRow = (Row) countFilter.next();
            Long filterID = (Long) filterRow.get("FILTER_ID");
            Criteria filterIDCrit = new Criteria(new Column("Filter", "FILTER_ID"), filterID, QueryConstants.EQUAL);

            Iterator countFilterExpr = filterDO.getRows("FilterExpression", filterIDCrit, filterExprJoin);

            JSONObject mainTargetRow = new JSONObject();
            JSONObject refineTargetRow = new JSONObject();
            boolean isRefineAvailable = false;
            List domainListForRefine = new ArrayList();
            List excludeTargetTypeList = new ArrayList();

            int mainTargetFilterID = 0;
            int refineTargetFilterID = 0;

            while (countFilterExpr.hasNext()) {
                //singleTargetRow holds a row of JSONObject (one entire row of one filter expression id) and is a target to be added to singleTargetComponent
                int mainTargetType = 0;
                boolean isMainExclude = false;
                List domainList = new ArrayList();
                List cgIDList = new ArrayList();
                JSONObject singleTargetRow = new JSONObject();
                JSONObject rowProperties = new JSONObject();
                JSONArray rowValues = new JSONArray();
                JSONArray refinedRowValues = new JSONArray();
                Row filterExprRow = (Row) countFilterExpr.next();
                Long filterExprID = (Long) filterExprRow.get("FILTER_EXPRESSION_ID");
                int isMainTarget = (Integer) filterExprRow.get("FILTER_EXPRESSION_TYPE");
                if(isMainTarget == 1) {
                    rowProperties.put("isMainTarget",true);
                } else {
                    rowProperties.put("isMainTarget",false);
                }
                Criteria filterExprIDCrit = new Criteria(new Column("FilterExpression", "FILTER_EXPRESSION_ID"), filterExprID, QueryConstants.EQUAL);

                Iterator countFilterCompExpr = filterDO.getRows("FilterComponentExpr", filterExprIDCrit, filterCompExprJoin);
                //Counter to iterator through each row of filterComponentExpr table
                while (countFilterCompExpr.hasNext()) {

                    Row filterCompExprRow = (Row) countFilterCompExpr.next();
                    // When an expression has several component rows, each one overwrites isExclude
                    // and targetType, so the last component wins.
                    boolean isExclude = (Boolean) filterCompExprRow.get("IS_EXCLUDE");
                    int filterClassID = (Integer) filterCompExprRow.get("FILTER_CLASS_ID");
                    int targetType = getTargetTypeFromFilterClassID(filterClassID);
                    // Reset for each component. After a param of "false" on a type 4 value, later
                    // type 4 params on this component go to excludeChild instead.
                    boolean isADDomain = true;

                    // Type 30 is folded into 3 before any check reads it, so the stored targetType
                    // is 3.
                    if(targetType == 30) {
                        targetType = 3;
                    }

                    isMainExclude = isExclude;
                    rowProperties.put("isExclude", isExclude);
                    rowProperties.put("targetType", targetType);
                    Long filterCompExprID = (Long) filterCompExprRow.get("FILTER_COMP_EXPR_ID");
                    Criteria filterCompExprIDCrit = new Criteria(new Column("FilterComponentExpr", "FILTER_COMP_EXPR_ID"), filterCompExprID, QueryConstants.EQUAL);
                    SortColumn sortByFilterCompValue = new SortColumn(Column.getColumn("FilterComponentValue", "FILTER_COMP_VALUE_ID"), true);
                    // Sorting first makes "order" follow ascending FILTER_COMP_VALUE_ID, numbered
                    // 1, 2, 3 and so on.
                    filterDO.sortRows("FilterComponentValue", new SortColumn[]{sortByFilterCompValue});
                    Iterator countFilterValue = filterDO.getRows("FilterComponentValue", filterCompExprIDCrit, filterValueJoin);
                    ArrayList resIdListForVal = new ArrayList();
                    ArrayList resNameListForVal = new ArrayList();
                    int rowValueOrder = 1;

                    while (countFilterValue.hasNext()) {
                        JSONObject rowValue = new JSONObject();
                        Row filterValueRow = (Row) countFilterValue.next();
                        Long filterValueID = (Long) filterValueRow.get("FILTER_COMP_VALUE_ID");
                        String id = (String) filterValueRow.get("ID");
                        String value = (String) filterValueRow.get("FILTER_COMP_VALUE");
                        String domain = (String) filterValueRow.get("DOMAIN_NAME");
                        // These classes keep a numeric resource ID in ID, checked later by
                        // getValidResourceIds. Class 9 is checked by name instead.
                        if(filterClassID == 52 || filterClassID == 16 || filterClassID == 25) {
                            resIdListForVal.add(Long.parseLong(id));
                        }
                        else if(filterClassID == 9) {
                            resNameListForVal.add(value);
                        }
                        rowValue.put("order",rowValueOrder);
                        // For class 14, an "L_" prefix is stripped, so "L_123" becomes "123".
                        if(filterClassID == 14 && id.startsWith("L_")) {
                            rowValue.put("idValue", id.substring(2));
                        }
                        else {
                            rowValue.put("idValue", id);
                        }
                        rowValue.put("targetDisplayText", value);
                        rowValue.put("isTargetValid", true);

                        // For "CORP" and "PC1", enteredValue is "CORP/PC1". Without a domain it is
                        // just "PC1".
                        if (!domain.equals("DOMAIN_NOT_APPLICABLE")) {
                            rowValue.put("domain", domain);
                            rowValue.put("enteredValue", domain + "/" + value);
                            domainList.add(domain);
                        }
                        else {
                            rowValue.put("enteredValue", value);
                            if(targetType == 3) {
                                // Custom group IDs are collected only from type 3 values without a
                                // domain. getDomainListForCG uses them.
                                cgIDList.add(Long.parseLong(id));
                            }
                        }
                        rowValueOrder++;

                        // Params are read only for types 6 and 4, and only the first params row is
                        // used.
                        if(targetType == 6 || targetType == 4 ) {
                            Criteria filterValueIdCrit = new Criteria(new Column("FilterComponentValue", "FILTER_COMP_VALUE_ID"), filterValueID, QueryConstants.EQUAL);
                            Iterator countFilterValueParams = filterDO.getRows("FilterCompValueParams", filterValueIdCrit, filterValueParamsJoin);
                            if(countFilterValueParams.hasNext()) {
                                Row filterValueParamsRow = (Row) countFilterValueParams.next();
                                String paramValue = (String) filterValueParamsRow.get("FILTER_VALUE_PARAM_VALUE");
                                if(targetType == 4 && isADDomain) {
                                    isADDomain = Boolean.valueOf(paramValue);
                                }
                                else
                                {
                                    rowValue.put("excludeChild", paramValue);
                                }
                            }
                        }

                        rowValues.put(rowValue);                                                             // Values are added to rowValues (JSONArray)
                    } //End of while loop

                    // An admin seeing a custom-group main target stored under custom-group mapping
                    // gets it as type 4, with the domains mapped to those groups as values. This
                    // branch takes priority over the removed-target marking below.
                    if(isAdminLogin && isTechMapWithCGFromDO && targetType == 3 && isMainTarget == 1) {
                        rowProperties.put("targetType",4);
                        refinedRowValues = getDomainsMappedWithCG(resIdListForVal);
                        targetType = 4;
                    }
                    else if(filterClassID == 52 || filterClassID == 16 || filterClassID == 25) {
                        // Each value keeps its position and gets isTargetRemoved as the string
                        // "true" or "false", depending on whether its ID is still valid.
                        ArrayList validResIds = getValidResourceIds(resIdListForVal, filterClassID);
                        for(int i = 0; i < rowValues.length(); i++) {
                            JSONObject newRowValue = rowValues.getJSONObject(i);
                            Long resId = Long.parseLong(newRowValue.get("idValue").toString());
                            if(validResIds.contains(resId)) {
                                newRowValue.put("isTargetRemoved","false");
                            }
                            else {
                                newRowValue.put("isTargetRemoved","true");
                            }
                            refinedRowValues.put(newRowValue);
                        }
                    }
                    else if(filterClassID == 9) {
                        ArrayList validResIds = getValidResourceNames(resNameListForVal, filterClassID);
                        for(int i = 0; i < rowValues.length(); i++) {
                            JSONObject newRowValue = rowValues.getJSONObject(i);
                            String resName = newRowValue.get("targetDisplayText").toString();
                            String domainName = newRowValue.get("domain").toString();
                            // Matching is case-insensitive on "name:domain". For example, "PC1" in
                            // "CORP" is looked up as "pc1:corp".
                            if(validResIds.contains((resName + ":" + domainName).toLowerCase())) {
                                newRowValue.put("isTargetRemoved","false");
                            }
                            else {
                                newRowValue.put("isTargetRemoved","true");
                            }
                            refinedRowValues.put(newRowValue);
                        }
                    }
                    mainTargetType = targetType;
                    // Once set, this is never reset for later filters. Any main target of type 2,
                    // or of type 4 whose param read false, in a type 2 collection makes it "true".
                    if(collection_type == 2 && isMainTarget == 1 && (targetType == 2 || (targetType == 4 && isADDomain == false))){
                        isUserConfigBasedOnROorWG = "true";
                    }
                } //End of while loop for filterComponentExpr

                // Refined values replace the raw ones only when non-empty. Otherwise the raw
                // values are kept.
                if(refinedRowValues.length() > 0) {
                    rowValues = refinedRowValues;
                }
                singleTargetRow.put("rowProperties",rowProperties);
                singleTargetRow.put("rowValues",rowValues);


                // Without enterprise edition or a custom group mapping, a type 4 main row and a
                // non-excluded refine row of the listed types are held back for merging. If
                // several match, only the last one is kept.
                if(!isEnterpriseEdition && !isTechMapWithCG) {        //Professional or Free version
                    if(mainTargetType == 4 && isMainTarget == 1) {
                        mainTargetRow = singleTargetRow;
                        mainTargetFilterID = mainTargetType;
                    }
                    else if((mainTargetType == 3 || mainTargetType == 6 || mainTargetType == 7 || mainTargetType == 5 || mainTargetType == 9 || mainTargetType == 8) && isMainTarget != 1 && !isMainExclude) {
                        refineTargetRow = singleTargetRow;
                        refineTargetFilterID = mainTargetType;
                    }
                    else {
                        if(isMainExclude)
                        {
                            excludeTargetTypeList.add(mainTargetType);
                        }
                        JSONObject singleTargetRowObject = new JSONObject();
                        singleTargetRowObject.put("singleTargetRow",singleTargetRow);
                        singleFilterComponent.put(singleTargetRowObject);
                    }
                }
                else if(isEnterpriseEdition && !isTechMapWithCG){
                    // In enterprise edition, a main row of the listed types is held back together
                    // with its domains. These come straight from the values, or from the custom
                    // groups for type 3.
                    if((mainTargetType == 3 || mainTargetType == 6 || mainTargetType == 7 || mainTargetType == 5 || mainTargetType == 9 || mainTargetType == 8) && isMainTarget == 1 )
                    {
                        mainTargetRow = singleTargetRow;
                        if(mainTargetType != 3)
                        {
                            domainListForRefine = domainList;
                        }
                        else
                        {
                            domainListForRefine = getDomainListForCG(cgIDList);
                        }

                    }
                    else if(isMainTarget != 1 && !isMainExclude)
                    {
                        refineTargetRow = singleTargetRow;
                        isRefineAvailable = true;
                    }
                    else {
                        JSONObject singleTargetRowObject = new JSONObject();
                        singleTargetRowObject.put("singleTargetRow",singleTargetRow);
                        singleFilterComponent.put(singleTargetRowObject);
                    }
                }
                else {
                    JSONObject singleTargetRowObject = new JSONObject();
                    singleTargetRowObject.put("singleTargetRow", singleTargetRow);
                    singleFilterComponent.put(singleTargetRowObject);
                }
            }

            // When both a main and a refine row exist, the refine row is promoted to main and the
            // type 4 main row is dropped. The promotion must then pass the check against the
            // excluded types.
            if(!isEnterpriseEdition && !isTechMapWithCG) {
                int finalMainTargetType = mainTargetFilterID;
                JSONObject finalMainTargetRow = new JSONObject();
                if(mainTargetRow.length() > 0 && refineTargetRow.length() > 0)
                {
                    JSONObject existRowProperties = refineTargetRow.getJSONObject("rowProperties");
                    existRowProperties.put("isMainTarget",true);
                    refineTargetRow.put("rowProperties",existRowProperties);
                    finalMainTargetRow = refineTargetRow;
                    finalMainTargetType = refineTargetFilterID;
                    if(!isValidFilterConversion(finalMainTargetType,excludeTargetTypeList))
                    {
                        isFilterConversionFailed = true;
                    }
                }
                else if(mainTargetRow.length() > 0){
                    finalMainTargetRow = mainTargetRow;
                }
                else if(refineTargetRow.length() > 0)
                {
                    JSONObject singleTargetRowObject = new JSONObject();
                    singleTargetRowObject.put("singleTargetRow",refineTargetRow);
                    singleFilterComponent.put(singleTargetRowObject);
                }
                if(finalMainTargetRow.length() > 0) {
                    JSONObject singleTargetRowObject = new JSONObject();
                    singleTargetRowObject.put("singleTargetRow",finalMainTargetRow);
                    singleFilterComponent.put(singleTargetRowObject);
                }

            }
            else if(isEnterpriseEdition && !isTechMapWithCG)
            {
                // In enterprise edition, a main row together with a refine row cannot be
                // converted. Neither is added, and allTargets is dropped.
                if(mainTargetRow.length() > 0 && refineTargetRow.length() > 0) {

                    isFilterConversionFailed = true;

                }
                else if(mainTargetRow.length() > 0){
                    // The domain row goes first, followed by the original main row demoted to
                    // non-main.
                    JSONObject singleTargetRowObject = getDomainsRow(domainListForRefine, true,false);
                    singleFilterComponent.put(singleTargetRowObject);
                    JSONObject existRowProperties = mainTargetRow.getJSONObject("rowProperties");
                    existRowProperties.put("isMainTarget",false);
                    mainTargetRow.put("rowProperties",existRowProperties);
                    JSONObject singleTargetRefineRowObject = new JSONObject();
                    singleTargetRefineRowObject.put("singleTargetRow",mainTargetRow);
                    singleFilterComponent.put(singleTargetRefineRowObject);

                }
                else if(refineTargetRow.length() > 0) {
                    JSONObject singleTargetRefineRowObject = new JSONObject();
                    singleTargetRefineRowObject.put("singleTargetRow",refineTargetRow);
                    singleFilterComponent.put(singleTargetRefineRowObject);
                }
            }

            // This runs after the rows of this filter are in their final order.
            markMovedTargetsInvalid(singleFilterComponent, collection_type, isTechMapWithCG);

            JSONObject singleTargetCompObject = new JSONObject();
            singleTargetCompObject.put("singleTargetComponent", singleFilterComponent);
            allTargets.put(singleTargetCompObject);
        }//For each filter end

        // One failed filter suppresses allTargets for every filter, but the mapping flags are
        // still returned.
        if (!isFilterConversionFailed) {
            targetData.put("allTargets", allTargets);
        }
        targetData.put("isTechMapWithCG", isTechMapWithCG);
        targetData.put("isTechMapWithRO", isTechMapWithRO);
        targetData.put("isUserConfigBasedOnROorWG", isUserConfigBasedOnROorWG);

        return targetData;
    }

	/*
	 * Flags sub target values as removed ("isTargetRemoved") when the referenced resource
	 * is linked to a branch office or custom group outside of the main targets.
	 */
	private static void markMovedTargetsInvalid(JSONArray singleFilterComponent, int collection_type, boolean isTechMapWithCG) throws JSONException,DataAccessException {
		
		ArrayList<Long> mainTargetResIDList = new ArrayList<Long>();
		ArrayList<Long> computersResIDList = new ArrayList<Long>();
		ArrayList<Long> usersResIDList = new ArrayList<Long>();
		// Stays -1 until a main target of type 3 or 2 is seen. If several appear, the last one
		// decides which query runs, but ids from all of them share one list.
		int mainTargetClass = -1;
		
		for (int i = 0; i < singleFilterComponent.length(); i++) {
			
			JSONObject singleTargetRow = singleFilterComponent.getJSONObject(i).getJSONObject("singleTargetRow");
			JSONObject rowProps = singleTargetRow.getJSONObject("rowProperties");
			JSONArray rowValues = singleTargetRow.getJSONArray("rowValues");
			int targetType = rowProps.getInt("targetType");
			
			if (targetType == 8 || targetType == 9 || targetType == 3 || targetType == 2) {
				// A main target of type 8 or 9 ends the whole scan, so rows after it are never
				// collected.
				if (rowProps.getBoolean("isMainTarget")) {
					if(targetType == 3 || targetType == 2) {
						mainTargetClass = targetType;
						for (int j = 0; j < rowValues.length(); j++) {
							JSONObject singleVal = rowValues.getJSONObject(j);
							// Only values not already flagged are collected. The flag is stored as
							// the string "true" and read case-insensitively.
							if (!singleVal.has("isTargetRemoved") || !singleVal.getString("isTargetRemoved").equalsIgnoreCase("true")) {
								String idValueStr = (String) singleVal.get("idValue");
								// isNumeric accepts digits only, so negative or decimal ids are
								// skipped. A digit string beyond the long range still makes
								// Long.valueOf throw NumberFormatException.
								if (StringUtils.isNumeric(idValueStr)) {
									mainTargetResIDList.add(Long.valueOf(idValueStr));
								}
							}						
						}
					} else {
						// no other main targets which needs check
						break;
					}
				} else if (targetType == 8) {	
					for (int j = 0; j < rowValues.length(); j++) {
						JSONObject singleVal = rowValues.getJSONObject(j);
						if (!singleVal.has("isTargetRemoved") || !singleVal.getString("isTargetRemoved").equalsIgnoreCase("true")) {
							String idValueStr = (String) singleVal.get("idValue");
							if (StringUtils.isNumeric(idValueStr)) {
								computersResIDList.add(Long.valueOf(idValueStr));
							}
						}
					}
				} else if(targetType == 9) {
					// User ids are gathered only for collection type 2 without the custom group
					// mapping. Otherwise type 9 rows are ignored.
					if(collection_type == 2 && !isTechMapWithCG) {
						for (int j = 0; j < rowValues.length(); j++) {
							JSONObject singleVal = rowValues.getJSONObject(j);
							if (!singleVal.has("isTargetRemoved") || !singleVal.getString("isTargetRemoved").equalsIgnoreCase("true")) {
								String idValueStr = (String) singleVal.get("idValue");
								if (StringUtils.isNumeric(idValueStr)) {
									usersResIDList.add(Long.valueOf(idValueStr));
								}
							}
						}
					}
				}
			}
		}
		
		// Without an eligible main target id, no query runs and nothing is flagged.
		if(!mainTargetResIDList.isEmpty()) {
			
			// check whether the resources referred as sub targets are linked outside the main targets
			
			if(mainTargetClass == 2 && !computersResIDList.isEmpty()) {
			
				SelectQuery query = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
				query.addSelectColumn(new Column("BranchMemberResourceRel", "RESOURCE_ID"));
				query.addSelectColumn(new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID"));
				
				Criteria compCriteria = new Criteria(new Column("BranchMemberResourceRel", "RESOURCE_ID"), computersResIDList.toArray(), QueryConstants.IN);
				Criteria roCriteria = new Criteria(new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), mainTargetResIDList.toArray(), QueryConstants.NOT_IN);
				query.setCriteria(compCriteria.and(roCriteria));
				
				DataObject compResDO = SyMUtil.getPersistence().get(query);

				if (compResDO != null && !compResDO.isEmpty()) {
					
					Iterator iter = compResDO.getRows("BranchMemberResourceRel");
					while (iter.hasNext()) {
						Row row = (Row)iter.next();
						Long compResID = (Long) row.get("RESOURCE_ID");
						for (int i = 0; i < singleFilterComponent.length(); i++) {
							
							JSONObject singleTargetRow = singleFilterComponent.getJSONObject(i).getJSONObject("singleTargetRow");
							JSONObject rowProps = singleTargetRow.getJSONObject("rowProperties");
							
							// Only non-main rows of type 8 are candidates, so main target values
							// are never flagged.
							if(!rowProps.getBoolean("isMainTarget") && rowProps.getInt("targetType") == 8) {
								
								JSONArray rowValues = singleTargetRow.getJSONArray("rowValues");
								for (int j = 0; j < rowValues.length(); j++) {
									JSONObject singleVal = rowValues.getJSONObject(j);
									String idValueStr = (String) singleVal.get("idValue");
									if (StringUtils.isNumeric(idValueStr)) {
										Long resID = Long.valueOf(idValueStr);
										// compareTo compares the long values, whereas == on two
										// Long objects would compare references.
										if (resID.compareTo(compResID) == 0) {											
											// set the isTargetRemoved to true
											singleVal.put("isTargetRemoved", "true");
											// Stops at the first match within this row, but later
											// rows holding the same id are still checked.
											break;
										}
									}
								}
							}
						}
					}
				}
			} else if(mainTargetClass == 3) {
				
				int targetTypeToCheck = -1;
				
				// Collection type 1 checks computers. Type 2 checks users without the custom group
				// mapping, and computers with it.
				if(collection_type == 1 && !computersResIDList.isEmpty()) {
					targetTypeToCheck = 1;
				} else if(collection_type == 2 && !isTechMapWithCG && !usersResIDList.isEmpty()) {
					targetTypeToCheck = 2;
				} else if(collection_type == 2 && isTechMapWithCG && !computersResIDList.isEmpty()) {
					targetTypeToCheck = 1;
				}
				
				// If no matching list has ids, targetTypeToCheck stays -1 and no query runs.
				if(targetTypeToCheck != -1) {
				
					SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
					query.addSelectColumn(new Column("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
					query.addSelectColumn(new Column("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
					
					Criteria compCriteria = new Criteria(new Column("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), computersResIDList.toArray(), QueryConstants.IN);
					Criteria roCriteria = new Criteria(new Column("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), mainTargetResIDList.toArray(), QueryConstants.NOT_IN);
					query.setCriteria(compCriteria.and(roCriteria));
					
					DataObject compResDO = SyMUtil.getPersistence().get(query);

					if (compResDO != null && !compResDO.isEmpty()) {
						
						Iterator iter = compResDO.getRows("CustomGroupMemberRel");
						while (iter.hasNext()) {
							Row row = (Row)iter.next();
							Long compResID = (Long) row.get("MEMBER_RESOURCE_ID");
							for (int i = 0; i < singleFilterComponent.length(); i++) {
								
								JSONObject singleTargetRow = singleFilterComponent.getJSONObject(i).getJSONObject("singleTargetRow");
								JSONObject rowProps = singleTargetRow.getJSONObject("rowProperties");
								
								// Rows match when their targetType equals targetTypeToCheck, which
								// is 1 or 2 here.
								if(!rowProps.getBoolean("isMainTarget") && rowProps.getInt("targetType") == targetTypeToCheck) {
									
									JSONArray rowValues = singleTargetRow.getJSONArray("rowValues");
									for (int j = 0; j < rowValues.length(); j++) {
										JSONObject singleVal = rowValues.getJSONObject(j);
										String idValueStr = (String) singleVal.get("idValue");
										if (StringUtils.isNumeric(idValueStr)) {
											Long resID = Long.valueOf(idValueStr);
											if (resID.compareTo(compResID) == 0) {												
												// set the isTargetRemoved to true
												singleVal.put("isTargetRemoved", "true");
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
    
    /**
     * Builds the target JSON for every filter mapped to collrepcgid through the given mapping
     * table and column. The isTechMapWithCG, isTechMapWithRO and isUserConfigBasedOnROorWG keys
     * are always set. allTargets is left out entirely when any filter fails conversion.
     */
    private static JSONObject generateTargetDataFromNewFilterDO(Long collrepcgid, String table, String colName, boolean isConfigOnly, Boolean multiOSPlatformFilter) throws DataAccessException, JSONException, SyMException
    {

		boolean isTechMapWithCG  = false;
        boolean isTechMapWithRO  = false;
        boolean isTechMapWithCGFromDO  = false;
        boolean isTechMapWithROFromDO  = false;
		boolean isAdminLogin  = false;
        boolean bFilterConversionFailed  = false;
		String userBased = "false";
        // Stays 1 unless the mapping table is FilterToCollection, so userBased can only become
        // "true" for collection mappings.
        int collection_type = 1;
        
        
        if(table.equalsIgnoreCase("FilterToCollection")){
            collection_type = CollectionUtil.getCollectionType(collrepcgid);
        }

        isTechMapWithCGFromDO =  isTechMappedWithCG(collrepcgid,table,colName);
        // The RO flag is only reported in the result and does not change how the rows are built.
        isTechMapWithROFromDO =  isTechMappedWithRO(collrepcgid,table,colName);   
        
        JSONObject targetInfo = new JSONObject();
        
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Filter"));
        
        //Joins
        Join FilterMappingJoin = new Join("Filter",table,new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN);
        Join filterExprJoin = new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN);
        Join filterCompExprJoin = new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN);
        Join filterValueJoin = new Join("FilterComponentExpr","FilterComponentValue",new String[]{"FILTER_COMP_EXPR_ID"},new String[]{"FILTER_COMP_EXPR_ID"},Join.INNER_JOIN);
        // This join type differs from the other four. The code below reads a params row only when
        // one exists for the value.
        Join filterValueParamsJoin = new Join("FilterComponentValue","FilterCompValueParams",new String[]{"FILTER_COMP_VALUE_ID"},new String[]{"FILTER_COMP_VALUE_ID"},Join.LEFT_JOIN);
       
        selectQuery.addJoin(FilterMappingJoin);
        selectQuery.addJoin(filterExprJoin);
        selectQuery.addJoin(filterCompExprJoin);
        selectQuery.addJoin(filterValueJoin);
        selectQuery.addJoin(filterValueParamsJoin);

        //Criteria for the collection id
        Criteria collectionIDCrit = new Criteria(Column.getColumn(table,colName), collrepcgid, QueryConstants.EQUAL);

        //Criteria for Filter Expression Type
        Criteria filterExprCrit = new Criteria(Column.getColumn("FilterExpression","FILTER_EXPRESSION_TYPE"),Integer.valueOf(2),QueryConstants.NOT_EQUAL);
        
        // Comparator 1 against type 2 keeps expression type 2 out of the whole query, at every
        // level.
        Criteria targetDataCrit = collectionIDCrit.and(filterExprCrit);
        // Apply the criteria for collection id and filter expression type
        selectQuery.setCriteria(targetDataCrit);
        // Selecting all columns
        selectQuery.addSelectColumn(new Column(null, "*"));
        // Sorting by FILTER_ID fixes the order of the singleTargetComponent entries in allTargets.
        selectQuery.addSortColumn(new SortColumn(new Column(table, "FILTER_ID"), true));

        DataObject filterDO = SyMUtil.getPersistence().get(selectQuery);
        JSONArray allTargets = new JSONArray();
        
        Iterator filterIter = filterDO.getRows("Filter");
        
        while(filterIter.hasNext())
        {
            JSONArray singleFilterComponent = new JSONArray();
            Row filterRow = (Row) filterIter.next();
            // Get Filter_ID
            Long filterID = (Long) filterRow.get("FILTER_ID");
            Criteria filterIDCrit = new Criteria(new Column("Filter","FILTER_ID"), filterID, QueryConstants.EQUAL);
            // From the FilterDO get all FilterExpressions mapped to the Filter_ID in the iterator
            Iterator filterExprIter = filterDO.getRows("FilterExpression",filterIDCrit,filterExprJoin);
            JSONObject mainTargetRow = new JSONObject();
            JSONObject refineTargetRow = new JSONObject();
                                    
            boolean hasRefineRow = false;
            // Per-filter state. mainTargetRow and refineTargetRow each keep only the last
            // expression that matched, so a later one overwrites an earlier one.
            List domainCGList = new ArrayList();
            List excludeList = new ArrayList();
            int mainTCM = 0;
            int excludeTCM = 0;
            
            while(filterExprIter.hasNext())
            {
                // Ends up as the targetType of the last component expression under this
                // expression.
                int textCombinationMode = 0;
                boolean isExclude = false;
                List domainList = new ArrayList();
                List cgIDList = new ArrayList();
                JSONObject singleTargetRow = new JSONObject();
                JSONObject rowProperties = new JSONObject();
                // Declared per expression, not per component, so values from every component of
                // one expression collect here.
                JSONArray rowValues = new JSONArray();
                JSONArray copyRowValues = new JSONArray();
                // Get a single FilterExpressionRow from the Filter iterator
                Row filterExprRow = (Row) filterExprIter.next();
                // Filter_Expression_ID for mapping to tables(filter_comp_expr)
                Long filterExprID = (Long) filterExprRow.get("FILTER_EXPRESSION_ID");
                //include or exclude property
                int isIncludeExclude = (Integer)filterExprRow.get("FILTER_EXPRESSION_TYPE");
                // Properties
                if(isIncludeExclude == 1){
                    rowProperties.put("isMainTarget", true);
                }
                else{
                    rowProperties.put("isMainTarget", false);
                }
                // Criteria for FILTER_EXPRESSION_ID in Filter_Comp_Expr Table
                Criteria filterExprIDCrit = new Criteria(new Column("FilterExpression","FILTER_EXPRESSION_ID"), filterExprID, QueryConstants.EQUAL);
                Iterator filterCompExprIter = filterDO.getRows("FilterComponentExpr",filterExprIDCrit,filterCompExprJoin);
                //Entries for a single row value
                while(filterCompExprIter.hasNext())
                {
                    Row filterCompExprRow = (Row) filterCompExprIter.next();                    
                    
                    // Property isExclude
                    boolean frisExclude = (Boolean) filterCompExprRow.get("IS_EXCLUDE");
                    //Get target type from FILTER_CLASS_ID
                    int filtercid = (Integer) filterCompExprRow.get("FILTER_CLASS_ID");                    
                    
                    int targetType = getTargetTypeFromFilterClassID(filtercid);
                    // Reset for each component. Once a type-4 params row sets this false, params
                    // of later type-4 values go to excludeChild instead.
                    boolean isADDomain = true;
                    if(targetType == 30)
                    {
                        // Target type 30 is handled exactly like type 3 from here on.
                        targetType = 3;
                      
                    }
                    // With several components, the last one decides isExclude, targetType and the
                    // stored row properties.
                    isExclude = frisExclude;                    
                    rowProperties.put("isExclude", frisExclude);
                    rowProperties.put("targetType", targetType);
                                        
                    Long filterCompExprID = (Long) filterCompExprRow.get("FILTER_COMP_EXPR_ID");
                    Criteria filterCompExprIDCrit = new Criteria(new Column("FilterComponentExpr","FILTER_COMP_EXPR_ID"), filterCompExprID, QueryConstants.EQUAL);
                    SortColumn sortByFilterCompValue = new SortColumn(Column.getColumn("FilterComponentValue" ,"FILTER_COMP_VALUE_ID"),  true);
                    
                    // Sorting before iteration makes "order" follow FILTER_COMP_VALUE_ID
                    // ascending, numbered from 1.
                    filterDO.sortRows("FilterComponentValue", new SortColumn[] { sortByFilterCompValue   });
                    Iterator filterValueIter = filterDO.getRows("FilterComponentValue",filterCompExprIDCrit,filterValueJoin);                    
                    ArrayList resIdListForVal = new ArrayList();
                    ArrayList resNameListForVal = new ArrayList();
                    int rowValueOrder = 1;
                    while(filterValueIter.hasNext())
                    {
                        JSONObject rowValue = new JSONObject();
                        Row filterValueRow = (Row) filterValueIter.next();
                        Long filterValueID = (Long) filterValueRow.get("FILTER_COMP_VALUE_ID");  
                        String id = (String) filterValueRow.get("ID");
                        String value = (String)filterValueRow.get("FILTER_COMP_VALUE");
                        String domain = (String)filterValueRow.get("DOMAIN_NAME");
                        if (filtercid == 52 || filtercid == 16 || filtercid == 25)
                        {
                            // ID must hold a number for these filter classes, or parseLong throws
                            // NumberFormatException.
                            resIdListForVal.add(Long.parseLong(id));//Only Id is available for values in this filtercids
                        }
                        else if(filtercid == 9)
                        {
                            resNameListForVal.add(value);
                        }
                        
                        rowValue.put("order", rowValueOrder);
                        rowValue.put("idValue", id);
                        rowValue.put("targetDisplayText", value);
                        rowValue.put("isTargetValid", true); 
                       
                        // DOMAIN_NAME must not be null. DOMAIN_NOT_APPLICABLE marks values entered
                        // without a domain.
                        if(!domain.equals("DOMAIN_NOT_APPLICABLE")){
                            rowValue.put("domain", domain);
                            rowValue.put("enteredValue", domain+"/"+value);
                            domainList.add(domain);                            
                        }
                        else{
                            rowValue.put("enteredValue", value);
                            if(targetType == 3){
                                // Only domainless type-3 values supply group IDs, which later feed
                                // getDomainListForCG in config-only mode.
                                cgIDList.add(Long.parseLong(id));
                            }
                        }
                        rowValueOrder++;
                        
                        //For these target types the value params give the AD domain flag or the exclude child setting
                        if(targetType == 6 || targetType == 4 )
                        {
                            Criteria filterValueIdCrit = new Criteria(new Column("FilterComponentValue","FILTER_COMP_VALUE_ID"), filterValueID, QueryConstants.EQUAL);
                            Iterator filterValueParamsIter = filterDO.getRows("FilterCompValueParams",filterValueIdCrit,filterValueParamsJoin);
                            if(filterValueParamsIter.hasNext())
                            {
                                Row filterValueParamsRow = (Row) filterValueParamsIter.next();
                                String paramValue = (String) filterValueParamsRow.get("FILTER_VALUE_PARAM_VALUE");
                                if(targetType == 4 && isADDomain)
                                {
                                    isADDomain = Boolean.valueOf(paramValue);
                                }
                                else
                                {
                                    rowValue.put("excludeChild",paramValue);
                                }
                            }
                        }
                        //Prepare the values list
                        rowValues.put(rowValue);
                    }//value iteration complete
                    
                    //Mark values whose resources are no longer valid
                    if(filtercid == 52 || filtercid == 16 || filtercid == 25)
                    {
                        // Every value gets isTargetRemoved as the string "true" or "false". For
                        // example, ids 5 and 7 with only 5 still valid give "false" and "true".
                        ArrayList validResIds = getValidResourceIds(resIdListForVal,filtercid);
                        for(int i=0;i<rowValues.length();i++)
                        {
                            JSONObject newRowValue = rowValues.getJSONObject(i);
                            Long resId = Long.parseLong(newRowValue.get("idValue").toString());
                            if(validResIds.contains(resId))
                            {
                                newRowValue.put("isTargetRemoved", "false");
                            }
                            else
                            {
                                newRowValue.put("isTargetRemoved", "true");
                            }
                            copyRowValues.put(newRowValue);
                        }
                        
                    }
                    else if(filtercid == 9)
                    {
                        // This lookup takes names, not ids.
                        ArrayList validResIds = getValidResourceNames(resNameListForVal,filtercid);
                        for(int i=0;i<rowValues.length();i++)
                        {
                            JSONObject newRowValue = rowValues.getJSONObject(i);
                            String resName = newRowValue.get("targetDisplayText").toString();
                            // Every value here must carry a domain, or get throws JSONException.
                            // The key is lowercased name:domain, so PC1 in CORP is checked as
                            // "pc1:corp".
                            String domainName = newRowValue.get("domain").toString();                            
                            if(validResIds.contains((resName+":"+domainName).toLowerCase()))
                            {
                                newRowValue.put("isTargetRemoved", "false");
                            }
                            else
                            {
                                newRowValue.put("isTargetRemoved", "true");
                            }
                            copyRowValues.put(newRowValue);
                        }
                        
                    }     
                    textCombinationMode = targetType;
                    // Only include expressions on collection type 2 can mark the config user
                    // based: target type 2, or type 4 whose params said it is not an AD domain.
                    if(collection_type == 2 && isIncludeExclude == 1){
                        if(targetType == 2 || (targetType == 4 && !isADDomain)){
                            userBased = "true";
                        }
                    }
                }//FilterComponentComplete.
                
                // The copy replaces rowValues only when one of the validity checks above ran.
                if(copyRowValues.length() > 0){
                    rowValues = copyRowValues;
                }
                //End Validation for backwardly referenced resources
                singleTargetRow.put("rowProperties",rowProperties);
                singleTargetRow.put("rowValues", rowValues);
                
                // When tech-mapped to a CG, every expression is emitted as it is, with no
                // main/refine merging.
                if(isTechMapWithCGFromDO)
                {

                    JSONObject sTRowObj = new JSONObject();
                    sTRowObj.put("singleTargetRow", singleTargetRow);
                    singleFilterComponent.put(sTRowObj);
                    continue;

                }

                if(!isConfigOnly && !isTechMapWithCGFromDO )
                {
                    // Outside config-only mode, a type-4 include expression becomes the
                    // main-target candidate.
                    if(textCombinationMode == 4 && isIncludeExclude == 1)
                    {

                        mainTargetRow = singleTargetRow;
                        mainTCM = textCombinationMode;
                        continue;
                    }
                    // A row of these types that is neither include nor exclude becomes the refine
                    // candidate and is held back from the output for now.
                    if((textCombinationMode == 3 || 
                        textCombinationMode == 6 || 
                        textCombinationMode == 7 ||  
                        textCombinationMode == 5 || 
                        textCombinationMode == 9 || 
                        textCombinationMode == 8 ) 
                            && isIncludeExclude != 1 
                            && !isExclude)
                    {

                        refineTargetRow = singleTargetRow;
                        excludeTCM = textCombinationMode;
                        continue;
                    }

                    // Exclude modes are gathered for isValidFilterConversion when main and refine
                    // rows are merged.
                    if(isExclude)
                    {
                            excludeList.add(Integer.valueOf(textCombinationMode));
                    }
                    JSONObject sTRowObj = new JSONObject();
                    sTRowObj.put("singleTargetRow", singleTargetRow);
                    singleFilterComponent.put(sTRowObj);
                    continue;
                }
                
                if(isConfigOnly && !isTechMapWithCGFromDO)
                {
                    // In config-only mode an include row of these types becomes the main row. Its
                    // domains come from its groups for type 3, and from its values otherwise.
                    if((textCombinationMode == 3 || 
                        textCombinationMode == 6 || 
                        textCombinationMode == 7 ||  
                        textCombinationMode == 5 || 
                        textCombinationMode == 9 || 
                        textCombinationMode == 8 ) 
                            && isIncludeExclude == 1)
                    {

                        mainTargetRow = singleTargetRow;
                        if( textCombinationMode == 3 )
                            domainCGList = getDomainListForCG(cgIDList);
                        else 
                            domainCGList = domainList;
                        continue;
                    }
                    if(isIncludeExclude == 1 || isExclude)
                    {

                            JSONObject sTRowObj = new JSONObject();
                            sTRowObj.put("singleTargetRow", singleTargetRow);
                            singleFilterComponent.put(sTRowObj);
                            continue;
                    }
                    
                    // Any other row that is neither include nor exclude becomes the refine row.
                    refineTargetRow = singleTargetRow;
                    hasRefineRow = true;
                }
              
                
            }
            if(!isConfigOnly && !isTechMapWithCGFromDO )
            {
                int finalTargetRowTCM = mainTCM;
                JSONObject finalTargetRow = new JSONObject();
                // With both rows present, the refine row is promoted to main target and the type-4
                // main row is dropped. The conversion check then uses the refine row's type.
                if(mainTargetRow.length() > 0 && refineTargetRow.length() > 0)
                {                    
                    JSONObject rowProperties = refineTargetRow.getJSONObject("rowProperties");
                    rowProperties.put("isMainTarget", true);
                    refineTargetRow.put("rowProperties",rowProperties);
                    finalTargetRow = refineTargetRow;
                    finalTargetRowTCM = excludeTCM;
                    
                    //validation for filter conversion
                    if(!isValidFilterConversion(finalTargetRowTCM, excludeList))
                    {
                        // One failed filter suppresses allTargets for the whole result, not just
                        // that filter.
                        bFilterConversionFailed = true;
                    }
                }
                else if(mainTargetRow.length() > 0)
                {
                    finalTargetRow  = mainTargetRow;
                }
                else if(refineTargetRow.length() > 0)
                {
                    // A refine row with no main row is emitted as an ordinary row.
                    JSONObject sTRowObj = new JSONObject();
                    sTRowObj.put("singleTargetRow", refineTargetRow);
                    singleFilterComponent.put(sTRowObj);
                    
                }
               
                if(finalTargetRow.length() > 0)
                {
                    JSONObject sTRowObj = new JSONObject();
                    sTRowObj.put("singleTargetRow", finalTargetRow);
                    singleFilterComponent.put(sTRowObj);
                }
            }
            else if(isConfigOnly && !isTechMapWithCGFromDO)
            {
                if(mainTargetRow.length() > 0 && refineTargetRow.length() > 0)
                {
                    // Config-only mode cannot combine a main row with a refine row, so this counts
                    // as a conversion failure.
                    bFilterConversionFailed = true;
                }
                else if(mainTargetRow.length() > 0)
                {
                    // The generated domains row goes first, and the former main row follows it
                    // marked as not main.
                    JSONObject sTRowObj = getDomainsRow(domainCGList,true,false); 
                    singleFilterComponent.put(sTRowObj);                    
                    JSONObject rowProperties = mainTargetRow.getJSONObject("rowProperties");
                    rowProperties.put("isMainTarget", false);
                    mainTargetRow.put("rowProperties",rowProperties);
                    JSONObject sTRowObj1 = new JSONObject();
                    sTRowObj1.put("singleTargetRow", mainTargetRow);
                    singleFilterComponent.put(sTRowObj1);    
                }
                else if(refineTargetRow.length() > 0)
                {
                    JSONObject sTRowObj = new JSONObject();
                    sTRowObj.put("singleTargetRow", refineTargetRow);
                    singleFilterComponent.put(sTRowObj);    
                }
                
            }
            JSONObject singleTargetCompObject = new JSONObject();
            singleTargetCompObject.put("singleTargetComponent", singleFilterComponent);
            allTargets.put(singleTargetCompObject);
            
        }
        // The mapping flags are returned even when allTargets is withheld.
        if(!bFilterConversionFailed){
            targetInfo.put("allTargets", allTargets);
        }        
        targetInfo.put("isTechMapWithCG", isTechMapWithCGFromDO);
        targetInfo.put("isTechMapWithRO", isTechMapWithROFromDO);
		targetInfo.put("isUserConfigBasedOnROorWG", userBased);
        return targetInfo;
    }

    /**
     * Builds {"allTargets": [...]} with one entry per Filter row that tableToJoinFilter links to
     * collectionID. If nothing matches, allTargets is an empty array.
     */
    private static JSONObject generateTargetDataFromOldFilterDOOld(Long collectionID, String tableToJoinFilter, String columnToJoinFilter) throws DataAccessException, JSONException, SyMException {

        JSONObject targetObject = new JSONObject();

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Filter"));
        // These are inner joins, so a filter with no FilterExpression or FilterComponentExpr row
        // is not fetched at all. The left join on FilterComponentParams keeps components that have
        // no params.
        selectQuery.addJoin(new Join("Filter", tableToJoinFilter, new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("Filter", "FilterExpression", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FilterExpression", "FilterComponentExpr", new String[] { "FILTER_EXPRESSION_ID" }, new String[] { "FILTER_EXPRESSION_ID" }, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FilterComponentExpr", "FilterComponentParams", new String[] { "FILTER_COMP_EXPR_ID" }, new String[] { "FILTER_COMP_EXPR_ID" }, Join.LEFT_JOIN));

        Criteria collectionIDCrit = new Criteria(Column.getColumn(tableToJoinFilter, columnToJoinFilter), collectionID, QueryConstants.EQUAL);
        selectQuery.setCriteria(collectionIDCrit);
        // All columns of every joined table are loaded, because the loops below filter this
        // DataObject in memory instead of running new queries.
        selectQuery.addSelectColumn(new Column(null, "*"));
        // Rows are sorted ascending by FILTER_ID, so the output follows filter id order.
        selectQuery.addSortColumn(new SortColumn(new Column(tableToJoinFilter, "FILTER_ID"), true));

        DataObject filterDO = SyMUtil.getPersistence().get(selectQuery);
        out.log(Level.FINE, "DataObject Obtained : {0}", filterDO);

        JSONArray allTargets = new JSONArray();
        if(!filterDO.isEmpty()){
            Iterator filterIter = filterDO.getRows("Filter");
            while(filterIter.hasNext()){
                Row filterRow = (Row) filterIter.next();
                // The unboxing casts throw if FILTER_TYPE or the other int columns are null.
                int filterType = (Integer) filterRow.get("FILTER_TYPE");
                Long filterID = (Long) filterRow.get("FILTER_ID");

                JSONObject singleTargetCompObj = new JSONObject();
                JSONArray singleTargetComponent = new JSONArray();
                JSONObject mainDomainRow = getDomainRow(filterRow);
                // The domain row always comes first in the component. For types 5 and 6 the remote
                // office row follows it.
                singleTargetComponent.put(mainDomainRow);

                if(filterType == 5 || filterType == 6){
                    JSONObject mainRemoteOfficeRow = getRemoteOfficeRow(filterRow);
                    singleTargetComponent.put(mainRemoteOfficeRow);
                }

                // Numbering starts at 1 for each filter and counts across all its expressions,
                // both include and exclude. For example, two include values and then one exclude
                // value get orders 1, 2 and 3.
                int order = 1;

                Criteria filterIDCrit = new Criteria(new Column("Filter", "FILTER_ID"), filterID, QueryConstants.EQUAL);
                Join filterJoin = new Join("FilterExpression", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN);
                Iterator filterExprIter = filterDO.getRows("FilterExpression", filterIDCrit, filterJoin);

                // Exclude rows from every expression of this filter are gathered here by filter
                // class. They are appended only after the expression loop ends.
                HashMap<Integer,JSONArray> excludeValuesByTargetType = new HashMap<>();
                while(filterExprIter.hasNext()){
                    Row filterExpr = (Row) filterExprIter.next();
                    Long filterExprID = (Long) filterExpr.get("FILTER_EXPRESSION_ID");
                    int filterExprOperator = (Integer) filterExpr.get("FILTER_EXPR_OPERATOR");

                    Criteria filterExprCrit = new Criteria(new Column("FilterExpression", "FILTER_EXPRESSION_ID"), filterExprID, QueryConstants.EQUAL);
                    Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN);
                    Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);

                    // Reset for each expression. Operators other than 21 and 22 add nothing to the
                    // output.
                    int targetType = 0;

                    if(filterExprOperator == 22){
                        JSONArray rowValues = new JSONArray();

                        while(filterCompIter.hasNext()){
                            JSONObject rowValue = new JSONObject();
                            Row filterCompExprRow = (Row) filterCompIter.next();
                            String value = (String) filterCompExprRow.get("FILTER_COMP_VALUE");
                            targetType = (Integer) filterCompExprRow.get("FILTER_CLASS_ID");
                            boolean isMainTarget;

                            // Filter classes 1, 51 and 52 are skipped here
                            if(targetType != 1 && targetType != 51 && targetType != 52 ){
                                // This point is reached only for classes other than 1, 51 and 52,
                                // so skipped components use no order number.
                                Long filterCompExpr = (Long) filterCompExprRow.get("FILTER_COMP_EXPR_ID");
                                isMainTarget = true;

                                rowValue.put("targetDisplayText", value);
                                rowValue.put("enteredValue", value);
                                rowValue.put("order", order);
                                rowValue.put("isTargetValid", true);
                                order++;

                                // idValue prefers the component's RESOURCE_GUID param value. If
                                // there is none, it falls back to the entered value. If there are
                                // several, only the first is used.
                                Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams", "FILTER_COMP_EXPR_ID"), filterCompExpr, QueryConstants.EQUAL);
                                Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams", "FC_PARAM_NAME"), "RESOURCE_GUID", QueryConstants.EQUAL);
                                Criteria filterCompParamCrit = filterCompParamNameCrit.and(filterCompParamIDCrit);
                                Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams",filterCompParamCrit);
                                if(filterCompParamIter.hasNext()){
                                    Row filterCompParam = (Row) filterCompParamIter.next();
                                    String idValue = (String) filterCompParam.get("FC_PARAM_VALUE");
                                    rowValue.put("idValue", idValue);
                                }else{
                                    rowValue.put("idValue", value);
                                }

                                rowValues.put(rowValue);

                                JSONObject rowProperties = new JSONObject();
                                // Operator 22 components become include rows (isExclude false),
                                // and each one is appended right away.
                                rowProperties.put("isMainTarget", false);
                                rowProperties.put("targetType", getTargetTypeFromFilterClassID(targetType));
                                rowProperties.put("isExclude", false);

                                JSONObject targetRowValue = new JSONObject();
                                JSONObject targetRowJSON = new JSONObject();

                                targetRowValue.put("rowProperties", rowProperties);
                                targetRowValue.put("rowValues", rowValues);

                                targetRowJSON.put("singleTargetRow", targetRowValue);
                                singleTargetComponent.put(targetRowJSON);
                            }
                        }
                    }else if(filterExprOperator == 21){
                        //EXCLUDE STUFF
                        while(filterCompIter.hasNext()){
                            JSONObject rowValue = new JSONObject();
                            Row filterCompExprRow = (Row) filterCompIter.next();
                            String value = (String) filterCompExprRow.get("FILTER_COMP_VALUE");
                            targetType = (Integer) filterCompExprRow.get("FILTER_CLASS_ID");
                            Long filterCompExpr = (Long) filterCompExprRow.get("FILTER_COMP_EXPR_ID");
                            boolean isMainTarget;
                            isMainTarget = false;

                            rowValue.put("targetDisplayText", value);
                            rowValue.put("enteredValue", value);
                            rowValue.put("order", order);
                            rowValue.put("isTargetValid", true);
                            order++;

                            // This is the same RESOURCE_GUID lookup and fallback as for include
                            // rows.
                            Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams", "FILTER_COMP_EXPR_ID"), filterCompExpr, QueryConstants.EQUAL);
                            Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams", "FC_PARAM_NAME"), "RESOURCE_GUID", QueryConstants.EQUAL);
                            Criteria filterCompParamCrit = filterCompParamNameCrit.and(filterCompParamIDCrit);
                            Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams",filterCompParamCrit);
                            if(filterCompParamIter.hasNext()){
                                Row filterCompParam = (Row) filterCompParamIter.next();
                                String idValue = (String) filterCompParam.get("FC_PARAM_VALUE");
                                rowValue.put("idValue", idValue);
                            }else{
                                rowValue.put("idValue", value);
                            }

                            putExcludeValuesInHash(targetType,rowValue,excludeValuesByTargetType);
                        }
                    }
                }

                // This must run after all expressions are read, so every exclude row lands after
                // the include rows of the same filter.
                addExcludeTargetRowsToTargetData(excludeValuesByTargetType, singleTargetComponent);
                singleTargetCompObj.put("singleTargetComponent", singleTargetComponent);
                allTargets.put(singleTargetCompObj);
            }
        }

        targetObject.put("allTargets", allTargets);
        return targetObject;
    }

  /**
   * Converts the old filter records joined to the given collection into target data,
   * building the main, dynamic custom group and scope group target rows.
   */
  private static JSONObject generateTargetDataFromOldFilterDO(Long collectionID, String tableToJoinFilter, String columnToJoinFilter, Long loginID) throws DataAccessException, JSONException, SyMException{
    boolean isFilterConversionFailed = false;
    boolean isTechMapWithCG = false;
    boolean isTechMapWithRO = false;
    boolean isTechMapWithCGFromDO = false;
    boolean isTechMapWithROFromDO = false;
    boolean isAdminLogin = false;
    boolean isScopeGroupAvail = false;
    JSONObject targetObject =  new JSONObject();
    // The two FromDO flags come from the stored filter mappings and always steer how components
    // are sorted into rows. The user flags below only decide which of those rows are emitted.
    isTechMapWithCGFromDO = isTechMappedWithCG(collectionID, tableToJoinFilter, columnToJoinFilter);
    isTechMapWithROFromDO = isTechMappedWithRO(collectionID, tableToJoinFilter, columnToJoinFilter);
    if(loginID != null){
      isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
      isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
      if(!isTechMapWithCG && !isTechMapWithRO){
        isAdminLogin = true;
      }
    }else{
      // With no login, the stored mappings stand in for the user's own mappings, and the admin
      // case is never reached.
      isTechMapWithCG = isTechMapWithCGFromDO;
      isTechMapWithRO = isTechMapWithROFromDO;
    }
    // Any join table other than FilterToCollection keeps collection type 1. This disables the
    // collection type 2 branches further down.
    int collection_type = 1;
    if(tableToJoinFilter.equalsIgnoreCase("FilterToCollection"))
    {
      collection_type = CollectionUtil.getCollectionType(collectionID);
    }

    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Filter"));
    selectQuery.addJoin(new Join("Filter",tableToJoinFilter,new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
    selectQuery.addJoin(new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
    selectQuery.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));
    // A left join, so components without any FilterComponentParams rows are still fetched.
    selectQuery.addJoin(new Join("FilterComponentExpr","FilterComponentParams",new String[]{"FILTER_COMP_EXPR_ID"},new String[]{"FILTER_COMP_EXPR_ID"},Join.LEFT_JOIN));
    Criteria collectionIDCrit = new Criteria(Column.getColumn(tableToJoinFilter,columnToJoinFilter),collectionID, QueryConstants.EQUAL);
    selectQuery.setCriteria(collectionIDCrit);
    selectQuery.addSelectColumn(new Column(null, "*"));
    selectQuery.addSortColumn(new SortColumn(new Column(tableToJoinFilter, "FILTER_ID"), true));
    DataObject filterDO =  SyMUtil.getPersistence().get(selectQuery);

    out.log(Level.FINE, "DataObject Obtained : {0}", filterDO);
    JSONArray allTargets = new JSONArray();
    if(!filterDO.isEmpty()){
      Iterator filterIter = filterDO.getRows("Filter");
      while(filterIter.hasNext()){
        Row filterRow = (Row) filterIter.next();
        int filterType = (Integer)filterRow.get("FILTER_TYPE");
        Long filterID = (Long)filterRow.get("FILTER_ID");
        String netbiosName = (String)filterRow.get("DOMAIN_NETBIOS_NAME");
        JSONObject singleTargetCompObj = new JSONObject();  
        JSONArray singleTargetComponent = new JSONArray();
//        For Dynamic Custom Group
        JSONObject singleTargetCompObjDCG = new JSONObject();
        JSONArray singleTargetComponentDCG = new JSONArray();
        JSONObject mainDomainRow = getDomainRow(filterRow);
        boolean isMainTargetAlreadySet = false;
        boolean isDynamicCGAvailable = false;
        boolean isMainFilterAvailable = false;
        boolean isScopeGroupFilterAvailable = false;
        int mainTargetcatagory = 0;
        // Filter types 5 and 6 fix the category to 1, which is the remote office base row. Any
        // other type starts at 2 (domain base row) and moves to 3 when the first main include
        // component appears.
        if(filterType == 5 || filterType == 6)
        {
          isMainTargetAlreadySet = true;
          mainTargetcatagory = 1;
        }else{
          mainTargetcatagory = 2;
        }
        int mainTargetType = 0;
        Criteria filterIDCrit = new Criteria(new Column("Filter","FILTER_ID"),filterID,QueryConstants.EQUAL);
        Join filterJoin = new Join("FilterExpression","Filter",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN);
        // The same expressions are walked twice. The OR (22) pass must run first because the AND
        // (21) pass compares its excludes against mainTargetType, which is set here.
        Iterator filterExprORIter = filterDO.getRows("FilterExpression", filterIDCrit, filterJoin);
        // The excludes are collected once per filter and appended later to both the main component
        // and the dynamic custom group component.
        HashMap<Integer, JSONArray> excludeValuesByTargetType = new HashMap<Integer,JSONArray>();
//        First iterater FILTER_EXPR_OPERATOR with OR(22) and add all values to Include Array. Then loop second time for AND(21) and all filter values to Exclude Array
        while(filterExprORIter.hasNext()){
          Row filterExpr = (Row) filterExprORIter.next();
          Long filterExprID = (Long)filterExpr.get("FILTER_EXPRESSION_ID");
          Criteria filterExprCrit = new Criteria(new Column("FilterExpression","FILTER_EXPRESSION_ID"),filterExprID,QueryConstants.EQUAL);
          Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN);
          Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);
          int filterExprOperator = (Integer)filterExpr.get("FILTER_EXPR_OPERATOR"); 
          int targetType = 0;
          int secondaryTarget = 0;
          if(filterExprOperator == 22) { // Target Data with OR operator will be add to INCLUDE Array
            JSONArray rowValues = new JSONArray();  
            JSONArray rowValuesDCG = new JSONArray();
            JSONArray rowValuesScopeGroup = new JSONArray();
            int order = 1;
            int orderDCG = 1;
            int orderScopeGrp = 1;
            while(filterCompIter.hasNext()){
              JSONObject rowValue = new JSONObject();
              Row filterCompExprRow = (Row) filterCompIter.next();
              String value = (String)filterCompExprRow.get("FILTER_COMP_VALUE");
              targetType = (Integer)filterCompExprRow.get("FILTER_CLASS_ID");
              // Class 51 is handled exactly like class 1 from here on.
              if(targetType == 51)
              {
                targetType = 1;
              }
              Long filterCompExpr = (Long)filterCompExprRow.get("FILTER_COMP_EXPR_ID");
              // For class 1 the shown text is the domain's NetBIOS name, and the component value
              // is kept only as the id.
              if(targetType == 1) {
                rowValue.put("targetDisplayText", netbiosName);
                rowValue.put("enteredValue" ,netbiosName);                        
                rowValue.put("idValue", value);
              }else{
                rowValue.put("targetDisplayText", value);
                rowValue.put("enteredValue", value);                        
                rowValue.put("idValue", value);
              }
              rowValue.put("isTargetValid",true);
              rowValue.put("domain",netbiosName);
                                        
              Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams","FILTER_COMP_EXPR_ID"),filterCompExpr,QueryConstants.EQUAL);
              Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams","FC_PARAM_NAME"),"RESOURCE_GUID",QueryConstants.EQUAL);
              Criteria filterCompParamCrit = (filterCompParamNameCrit).and(filterCompParamIDCrit);
              // A RESOURCE_GUID parameter, when present, replaces the raw component value as the
              // id.
              Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams", filterCompParamCrit);
              while(filterCompParamIter.hasNext()){
                Row filterCompParam = (Row) filterCompParamIter.next();
                String paramName = (String)filterCompParam.get("FC_PARAM_NAME");
                String paramValue = (String)filterCompParam.get("FC_PARAM_VALUE");
                if(paramName.equalsIgnoreCase("RESOURCE_GUID"))
                {
                  rowValue.put("idValue", paramValue);
                }else if(paramName.equalsIgnoreCase("EXCLUDE_SUB_OU")){
                  rowValue.put("excludeChild", paramValue);
                }
              }
              // When the filter is stored as custom group mapped, every component becomes a scope
              // group row. Classes 30 are skipped, and so is class 16 on collection type 1.
              if(isTechMapWithCGFromDO){
                if(targetType != 30 && !(targetType == 16 && collection_type == 1)){
                  if(targetType == 7 || targetType == 9){
                    rowValue.put("enteredValue", netbiosName+"/"+value);
                  }
                  rowValue.put("order", orderScopeGrp);
                  orderScopeGrp++;
                  rowValuesScopeGroup.put(rowValue);
                  isScopeGroupFilterAvailable = true;
                  secondaryTarget = targetType;
                  // On collection type 2 with a custom group mapped user, a class 16 component
                  // fails the whole conversion.
                  if(targetType == 16 && collection_type == 2 && isTechMapWithCG){
                    isFilterConversionFailed = true;
                  }
                }
              }else{
                // Classes 25, 8 and 18 go to a separate dynamic custom group component instead of
                // the main target.
                if(targetType == 25 || targetType == 8 || targetType == 18)
                {
                  rowValue.put("order", orderDCG);
                  orderDCG++;
                  rowValuesDCG.put(rowValue);
                  isDynamicCGAvailable = true;
                  // secondaryTarget holds the class of the last component routed here, and that
                  // class is used for the row's targetType.
                  secondaryTarget = targetType;
                }else{
                  // For example, NetBIOS name DOM and value PC1 give the entered value "DOM/PC1".
                  rowValue.put("enteredValue", netbiosName+"/"+value);
                  rowValue.put("order", order);
                  order++;
                  // Only the last main component's class is kept. Mixed classes in one expression
                  // are labelled with that one class.
                  mainTargetType =  targetType; 
                  rowValues.put(rowValue);
                  isMainFilterAvailable = true;
                  if(!isMainTargetAlreadySet){
                    isMainTargetAlreadySet = true;
                    mainTargetcatagory = 3;
                  }
                }
              }
            }
            if(isTechMapWithCGFromDO){
              // Here the main row is built from the filter's custom group mapping. Otherwise, on
              // collection type 2 for a user not mapped to a custom group, the scope group rows
              // themselves become the main target.
              if(isTechMapWithCG || collection_type != 2){
                List cgList = getCGListFromFilterCGMap(filterID);
                JSONObject mainCGRow = createCGTargetRow(true, 3, cgList);
                JSONObject targetRowJSON = new JSONObject();
                targetRowJSON.put("singleTargetRow", mainCGRow);
                singleTargetComponent.put(targetRowJSON);
              }else{
                JSONObject rowProperties = new JSONObject();
                rowProperties.put("isMainTarget", true);
                rowProperties.put("targetType", getTargetTypeFromFilterClassID(secondaryTarget));
                rowProperties.put("isExclude", false);
                JSONObject targetRowValue = new JSONObject();
                JSONObject targetRowJSON = new JSONObject();
                targetRowValue.put("rowProperties", rowProperties);
                targetRowValue.put("rowValues", rowValuesScopeGroup);
                targetRowJSON.put("singleTargetRow", targetRowValue);
                singleTargetComponent.put(targetRowJSON);
              }
              // The same scope group rows are added a second time, as a non-main refinement
              // beneath the custom group row.
              if(isScopeGroupFilterAvailable && isTechMapWithCG && collection_type != 2){
                JSONObject rowProperties = new JSONObject();
                rowProperties.put("isMainTarget", false);
                rowProperties.put("targetType", getTargetTypeFromFilterClassID(secondaryTarget));
                rowProperties.put("isExclude", false);
                JSONObject targetRowValue = new JSONObject();
                JSONObject targetRowJSON = new JSONObject();
                targetRowValue.put("rowProperties", rowProperties);
                targetRowValue.put("rowValues", rowValuesScopeGroup);
                targetRowJSON.put("singleTargetRow", targetRowValue);
                singleTargetComponent.put(targetRowJSON);
              }
            }else{
              if(isMainFilterAvailable){
                JSONObject rowProperties = new JSONObject();
                if(mainTargetcatagory == 1){
                  JSONObject mainRemoteOfficeRow = getRemoteOfficeRow(filterRow);
                  singleTargetComponent.put(mainRemoteOfficeRow);
                  rowProperties.put("isMainTarget", false);
                }else if(mainTargetcatagory == 2){
                  singleTargetComponent.put(mainDomainRow);
                  rowProperties.put("isMainTarget", false);
                }else{
                  rowProperties.put("isMainTarget", true);
                }
                // For a remote office filter whose main class is 52, a domain row replaces the
                // include row, and rowProperties is left unused.
                if(mainTargetcatagory == 1 && mainTargetType == 52){
                  JSONObject domainRefineRow = getDomainRow(filterRow);
                  singleTargetComponent.put(domainRefineRow);
                }else{
                  rowProperties.put("targetType", getTargetTypeFromFilterClassID(mainTargetType));
                  rowProperties.put("isExclude", false);
                  JSONObject targetRowValue = new JSONObject();
                  JSONObject targetRowJSON = new JSONObject();
                  targetRowValue.put("rowProperties", rowProperties);
                  targetRowValue.put("rowValues",rowValues);
                  targetRowJSON.put("singleTargetRow", targetRowValue);
                  singleTargetComponent.put(targetRowJSON);
                }
              }
            }
            if(isDynamicCGAvailable){               
              // For remote office filters, the dynamic group starts from the remote office row.
              // The domain exclude row is appended only when it has content.
              if(mainTargetcatagory == 1){
                JSONObject mainRemoteOfficeRow = getRemoteOfficeRow(filterRow);
                singleTargetComponentDCG.put(mainRemoteOfficeRow);
                JSONObject excludeRowForRODomain = getExludeDomainRowForRO(filterRow);
                if(excludeRowForRODomain.length()>0){
                  singleTargetComponentDCG.put(excludeRowForRODomain);
                }
              }else{
                singleTargetComponentDCG.put(mainDomainRow);
              }
              JSONObject rowProperties = new JSONObject();
              rowProperties.put("isMainTarget", false);
              rowProperties.put("targetType", getTargetTypeFromFilterClassID(secondaryTarget));
              rowProperties.put("isExclude", false);
              JSONObject targetRowValue = new JSONObject();
              JSONObject targetRowJSON = new JSONObject();
              targetRowValue.put("rowProperties", rowProperties);
              targetRowValue.put("rowValues",rowValuesDCG);
              targetRowJSON.put("singleTargetRow", targetRowValue);
              singleTargetComponentDCG.put(targetRowJSON);
            }
          }
        }
        Iterator filterExprANDIter = filterDO.getRows("FilterExpression", filterIDCrit, filterJoin);
        while(filterExprANDIter.hasNext()){
          Row filterExpr = (Row) filterExprANDIter.next();
          Long filterExprID = (Long)filterExpr.get("FILTER_EXPRESSION_ID");
          Criteria filterExprCrit = new Criteria(new Column("FilterExpression","FILTER_EXPRESSION_ID"),filterExprID,QueryConstants.EQUAL);
          Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN);
          Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);
          int filterExprOperator = (Integer)filterExpr.get("FILTER_EXPR_OPERATOR"); 
          int targetType = 0;
//          This Part is for Exclude rows
          if(filterExprOperator == 21) { // Target Data with AND(21) operator will be add to EXCLUDE Array
            JSONArray rowValues = new JSONArray(); 
            int order = 1;
            HashMap orderMap = new HashMap();
            while(filterCompIter.hasNext()){
              JSONObject rowValue = new JSONObject();
              Row filterCompExprRow = (Row) filterCompIter.next();
              String value = (String)filterCompExprRow.get("FILTER_COMP_VALUE");
              targetType = (Integer)filterCompExprRow.get("FILTER_CLASS_ID");
              Long filterCompExpr = (Long)filterCompExprRow.get("FILTER_COMP_EXPR_ID");
              String idValue = value;
              Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams","FILTER_COMP_EXPR_ID"),filterCompExpr,QueryConstants.EQUAL);
              Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams","FC_PARAM_NAME"),"RESOURCE_GUID",QueryConstants.EQUAL);
              Criteria filterCompParamCrit = (filterCompParamNameCrit).and(filterCompParamIDCrit);
              Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams", filterCompParamCrit);
              if(filterCompParamIter.hasNext()){
                Row filterCompParam = (Row) filterCompParamIter.next();
                idValue = (String)filterCompParam.get("FC_PARAM_VALUE");
              }
              if(targetType == 51){
                targetType = 1;
              }
              // Class 51 is converted to 1 before the swap and before the class checks below, so
              // those checks never see 51.
              if(targetType == 52){
                // Swap the display value and the id value for this class
                String tempValue = value;
                value = idValue;
                idValue = tempValue;
              }
              // Order is counted per class. The first value of a class takes the running order,
              // which advances only for rows that reach the exclude map. For example, excludes of
              // classes 3, 4, 3 get orders 1, 2, 2.
              Integer orderValue = order;
              if(orderMap.get(new Integer(targetType)) != null){
                orderValue = new Integer(orderMap.get(new Integer(targetType)).toString());
                orderValue++;
              }
              // The class counter is updated even for rows that later fail or are dropped.
              orderMap.put(new Integer(targetType), orderValue);
              rowValue.put("targetDisplayText", value);
              rowValue.put("enteredValue", value);
              rowValue.put("order", orderValue);
              rowValue.put("idValue", idValue);
              rowValue.put("isTargetValid",true);
              rowValue.put("domain",netbiosName);
              // These classes show as "domain/value" in the entered text.
              if(targetType == 16 || targetType == 3 || targetType == 4 || targetType == 2 || targetType == 7 || targetType == 9){
                rowValue.put("enteredValue" ,netbiosName+"/"+value);
              }
              rowValues.put(rowValue);
              // Excluding the same class as the main include, for classes 9, 3, 8 or 1, cannot be
              // converted.
              if(mainTargetType == targetType && (targetType == 9 || targetType == 3 || targetType == 8 || targetType == 1 || targetType == 51)){
                isFilterConversionFailed = true;
              }else if(targetType == 16 && isTechMapWithCGFromDO){
                if(collection_type == 2 && isTechMapWithCG){
                  isFilterConversionFailed = true;
                }
              }else{
                putExcludeValuesInHash(targetType, rowValue, excludeValuesByTargetType);
                order++;
              }
            }
          }
        }
//        This part for adding Main target row and Exlude row to target Data
        if(singleTargetComponent.length() >0){
          addExcludeTargetRowsToTargetData(excludeValuesByTargetType, singleTargetComponent);
          singleTargetCompObj.put("singleTargetComponent", singleTargetComponent);
          allTargets.put(singleTargetCompObj);
        }
//        This part is for adding Dynamic Custom Group filter to target Data
        if(isDynamicCGAvailable){
          addExcludeTargetRowsToTargetData(excludeValuesByTargetType, singleTargetComponentDCG);
          singleTargetCompObjDCG.put("singleTargetComponent", singleTargetComponentDCG);
          allTargets.put(singleTargetCompObjDCG);
        }
      }
    }
    // One failed component anywhere drops allTargets for every filter. The mapping flags are still
    // returned, so callers must check whether the key is present.
    if(!isFilterConversionFailed){
      targetObject.put("allTargets", allTargets);
    }
    targetObject.put("isTechMapWithCG", isTechMapWithCG);
    targetObject.put("isTechMapWithRO", isTechMapWithRO);
    return targetObject;
  }

	private static JSONObject generateTargetDataFromOldFilterDO(Long collectionID, String tableToJoinFilter, String columnToJoinFilter, Boolean isScheduleConfig) throws DataAccessException, JSONException, SyMException{
		
		boolean isFilterConversionFailed =false;
		boolean isTechMapWithCG = false;
		boolean isTechMapWithRO = false;
		boolean isTechMapWithCGFromDO = false;
		boolean isTechMapWithROFromDO = false;
		boolean isAdminLogin = false;
		boolean isScopeGroupAvail = false;
		JSONObject targetObject = new JSONObject();
		isTechMapWithCGFromDO = isTechMappedWithCG(collectionID, tableToJoinFilter, columnToJoinFilter);
		isTechMapWithROFromDO = isTechMappedWithRO(collectionID, tableToJoinFilter, columnToJoinFilter);
		// Only FilterToCollection looks up the collection type. Every other join table is treated
		// as type 1, which decides the class 16 checks below.
		int collection_type = 1;
		if (tableToJoinFilter.equalsIgnoreCase("FilterToCollection")) {
			collection_type = CollectionUtil.getCollectionType(collectionID);
		}	
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Filter"));
		selectQuery.addJoin(new Join("Filter", tableToJoinFilter, new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("Filter", "FilterExpression", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN));
		// A left join keeps components that have no params.
		selectQuery.addJoin(new Join("FilterComponentExpr", "FilterComponentParams", new String[]{"FILTER_COMP_EXPR_ID"}, new String[]{"FILTER_COMP_EXPR_ID"}, Join.LEFT_JOIN));

		Criteria collectionIDCrit = new Criteria(Column.getColumn(tableToJoinFilter, columnToJoinFilter), collectionID, QueryConstants.EQUAL);
		selectQuery.setCriteria(collectionIDCrit);
		selectQuery.addSelectColumn(new Column(null, "*"));
		// Filters come back in ascending FILTER_ID order, which fixes the order of entries in
		// allTargets.
		selectQuery.addSortColumn(new SortColumn(new Column(tableToJoinFilter, "FILTER_ID"), true));
		DataObject filterDO = SyMUtil.getPersistence().get(selectQuery);
		out.log(Level.FINE, "DataObject Obtained : {0}", filterDO);
		
    	JSONArray allTargets = new JSONArray();
		
		// With no filter rows, allTargets stays an empty array.
		if(!filterDO.isEmpty()){
			Iterator filterIter = filterDO.getRows("Filter");
			while(filterIter.hasNext()){

			    
			    Row filterRow = (Row)filterIter.next();

			    int filterType = (int)filterRow.get("FILTER_TYPE");
			    
			    Long filterID = (Long)filterRow.get("FILTER_ID");


			    String netbiosName = (String)filterRow.get("DOMAIN_NETBIOS_NAME");

			    JSONObject singleTargetCompObj = new JSONObject();
			    JSONArray singleTargetComponent = new JSONArray();
			    
			    JSONObject singleTargetCompObjDCG = new JSONObject();
			    JSONArray singleTargetComponentDCG = new JSONArray();


			    // This one object goes into both the main component and the dynamic custom group
			    // component, so any change to it shows in both.
			    JSONObject mainDomainRow = getDomainRow(filterRow);

			    

			    boolean isMainTargetAlreadySet = false;
			    boolean isDynamicCGAvailable = false;
			    boolean isMainFilterAvailable = false;
			    boolean isScopeGroupFilterAvailable = false;
			    int mainTargetcatagory=0;

			    if(filterType == 5 || filterType == 6){
			    	//Filter types 5 and 6 take the remote office as main target
			    	//Also set isMainTargetAlreadySet as true
			    	isMainTargetAlreadySet = true;
			    	mainTargetcatagory = 1;

			    } else {
			    	//mainTargetcatagory is domain
			    	mainTargetcatagory = 2;
			    }

			    int mainTargetType = 0;

				Criteria filterIDCrit = new Criteria(new Column("Filter","FILTER_ID"), filterID, QueryConstants.EQUAL);
				Join filterJoin = new Join("FilterExpression", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN);
				Iterator filterExprORIter = filterDO.getRows("FilterExpression",filterIDCrit, filterJoin);

				//Map to store exclude operation targets
				HashMap<Integer, JSONArray> excludeValuesByTargetType = new HashMap<Integer, JSONArray>();
				
				while(filterExprORIter.hasNext()){
					Row filterExpr = (Row)filterExprORIter.next();
					Long filterExprID = (Long)filterExpr.get("FILTER_EXPRESSION_ID");
					
					
					Criteria filterExprCrit = new Criteria(new Column("FilterExpression","FILTER_EXPRESSION_ID"), filterExprID, QueryConstants.EQUAL);
					Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN);
					Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);
					int filterExprOperator = (int)filterExpr.get("FILTER_EXPR_OPERATOR");

					int targetType = 0;
					int secondaryTarget = 0;
					//if operator of FilterExpr is OR (22)
					if(filterExprOperator == 22){
					    
				    	//Check classID of comps and form targetRow
				    	JSONArray rowValues = new JSONArray();
				    	
				    	JSONArray rowValuesDCG = new JSONArray();
				    	
				    	JSONArray rowValuesScopeGroup = new JSONArray();
				    	int order=1;
				    	int orderDCG =1;
				    	int orderScopeGrp=1;
						while(filterCompIter.hasNext()){
							JSONObject rowValue = new JSONObject();
							
							Row filterCompExprRow = (Row)filterCompIter.next();
							String value = (String)filterCompExprRow.get("FILTER_COMP_VALUE");
							targetType = (int)filterCompExprRow.get("FILTER_CLASS_ID");
							
							// Class 51 is handled as class 1, the domain class, from here on.
							if(targetType == 51){
								targetType = 1;
							}
							
							Long filterCompExpr = (Long)filterCompExprRow.get("FILTER_COMP_EXPR_ID");
							
							//Put row values.
							
							//targetDisplayText, all types except domain => <value> else <netbiosDomainName>
							//idValue => <value>, or the RESOURCE_GUID param when present
							//isTargetValid => true
							//domain => <netbiosDomain> always
							if(targetType == 1){
								// Domain components show the NetBIOS name while the id keeps the
								// component value.
								rowValue.put("targetDisplayText", netbiosName);
								rowValue.put("enteredValue", netbiosName);
								rowValue.put("idValue", value);
								
							}else{
								rowValue.put("targetDisplayText", value);
								rowValue.put("enteredValue", value);
								rowValue.put("idValue", value);
								
							}
							
							rowValue.put("isTargetValid", true);
							rowValue.put("domain", netbiosName);
							
							Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams","FILTER_COMP_EXPR_ID"), filterCompExpr, QueryConstants.EQUAL);
							Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams","FC_PARAM_NAME"), "RESOURCE_GUID", QueryConstants.EQUAL);
							Criteria filterCompParamCrit = filterCompParamNameCrit.and(filterCompParamIDCrit);
							// Only RESOURCE_GUID params match this criteria. When several match,
							// the last one read sets idValue.
							Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams", filterCompParamCrit);
							
							while(filterCompParamIter.hasNext()){
								Row filterCompParam = (Row)filterCompParamIter.next();
								String paramName = (String)filterCompParam.get("FC_PARAM_NAME");
								String paramValue = (String)filterCompParam.get("FC_PARAM_VALUE");
								if(paramName.equalsIgnoreCase("RESOURCE_GUID")){
									rowValue.put("idValue", paramValue);
								} else if(paramName.equalsIgnoreCase("EXCLUDE_SUB_OU")){
									rowValue.put("excludeChild", paramValue);
								}
							}
							
							
							// Under CG mapping every component that is not skipped goes to the
							// scope group row, whatever its class. The dynamic group and main row
							// split below is bypassed.
							if(isTechMapWithCGFromDO){
								//Class ID 30, and 16 for collection type 1, are skipped for customgroup mapped targets

								if(targetType == 30 || (targetType == 16 && collection_type == 1)){
									// Skipped components get no row at all and do not advance
									// orderScopeGrp.
									continue;
								}
								
								//Domain-Computer, Domain-Computer Group - target value of <domain>/<name>
								if(targetType == 7 || targetType == 9){
									rowValue.put("enteredValue", netbiosName + "/" + value);
								}
								
								rowValue.put("order", orderScopeGrp);
								orderScopeGrp++;
								
								rowValuesScopeGroup.put(rowValue);
								isScopeGroupFilterAvailable = true;
								// secondaryTarget ends as the last scope group or dynamic group
								// class seen, and that single class sets the targetType of the
								// whole row.
								secondaryTarget = targetType;
								
								// The row is still added, but the flag set here drops allTargets
								// for the whole collection.
								if(targetType == 16 && collection_type == 2){
									//Class ID 16 with collection type 2 cannot be converted
									isFilterConversionFailed = true;
								}
									
							} else {

								// Classes 25, 8 and 18 form a separate dynamic custom group
								// component and do not touch the main target state.
								if(targetType == 25 || targetType == 8 || targetType == 18 ){
									//Only Dynamic Custom Group
									rowValue.put("order", orderDCG);
									orderDCG++;
									rowValuesDCG.put(rowValue);
									isDynamicCGAvailable = true;
									secondaryTarget = targetType;
																					
								} else {
									//Other targets go into the main target row
									rowValue.put("enteredValue", netbiosName + "/" + value);
									rowValue.put("order", order);
									order++;
									
									// mainTargetType ends as the class ID of the last main
									// component in the OR pass.
									mainTargetType = targetType;
									rowValues.put(rowValue);
									isMainFilterAvailable = true;
									// For filters other than types 5 and 6, the first main
									// component changes the category from domain (2) to 3. The
									// flag stays set for the later OR expressions of the same
									// filter.
									if(!isMainTargetAlreadySet){
										isMainTargetAlreadySet = true;
										mainTargetcatagory = 3;
									}
								}
							}
							
						}
												    	
				    	if(isTechMapWithCGFromDO){
				    		List cgList = getCGListFromFilterCGMap(filterID);
				    		JSONObject mainCGRow = createCGTargetRow(true,3,cgList);
				    		JSONObject targetRowJSON1 = new JSONObject();
				    		targetRowJSON1.put("singleTargetRow", mainCGRow);
				    		singleTargetComponent.put(targetRowJSON1);
				    		
				    		if(isScopeGroupFilterAvailable){
					    		JSONObject rowProperties = new JSONObject();
				    			rowProperties.put("isMainTarget", false);
				    			rowProperties.put("targetType", getTargetTypeFromFilterClassID(secondaryTarget));
				    			rowProperties.put("isExclude", false);
					    		
					    		JSONObject targetRowValue = new JSONObject();
					    		JSONObject targetRowJSON = new JSONObject();
					    		
					    		targetRowValue.put("rowProperties", rowProperties);
					    		
					    		targetRowValue.put("rowValues", rowValuesScopeGroup);
					    		
					    		targetRowJSON.put("singleTargetRow", targetRowValue);
								
								singleTargetComponent.put(targetRowJSON);
				    		}
				    		
				    	} else if(isMainFilterAvailable){
				    		JSONObject rowProperties = new JSONObject();
				    		//Add the remote office or domain row as main target when one applies
				    		if(mainTargetcatagory == 1){
					    		
					    		JSONObject mainRemoteOfficeRow = getRemoteOfficeRow(filterRow);
					    		singleTargetComponent.put(mainRemoteOfficeRow);
					    		
					    		rowProperties.put("isMainTarget", false);
					    		
					    	}else if(mainTargetcatagory == 2){
					    		
					    		singleTargetComponent.put(mainDomainRow);
					    		
					    		rowProperties.put("isMainTarget", false);
					    		
					    	}else{
					    		rowProperties.put("isMainTarget", true);
					    	}
				    		
				    		//Remote office refined by class ID 52 gets a domain row instead of its own target row
				    		if(mainTargetcatagory == 1 && mainTargetType == 52){
				    			JSONObject domainRefineRow = getDomainRow(filterRow);
			    				singleTargetComponent.put(domainRefineRow);
		    				}else{
					    		rowProperties.put("targetType", getTargetTypeFromFilterClassID(mainTargetType));
					    		rowProperties.put("isExclude", false);
					    		
					    		JSONObject targetRowValue = new JSONObject();
					    		JSONObject targetRowJSON = new JSONObject();
					    		
					    		targetRowValue.put("rowProperties", rowProperties);
					    		
					    		targetRowValue.put("rowValues", rowValues);
					    		
					    		targetRowJSON.put("singleTargetRow", targetRowValue);
								
								singleTargetComponent.put(targetRowJSON);
		    				}
				    	}
				    	
				    	
				    	if(isDynamicCGAvailable){
				    		
				    		if(mainTargetcatagory == 1){
					    		
					    		JSONObject mainRemoteOfficeRow = getRemoteOfficeRow(filterRow);
					    		singleTargetComponentDCG.put(mainRemoteOfficeRow);
					    		
					    		JSONObject excludeRowForRODomain = getExludeDomainRowForRO(filterRow);
					    			// The exclude domain row is added only when it has content.
					    			if(excludeRowForRODomain.length()>0){
					    			singleTargetComponentDCG.put(excludeRowForRODomain);
					    		}
					    		
					    	}else{
					    		singleTargetComponentDCG.put(mainDomainRow);
					    		
					    	}
				    		
				    		JSONObject rowProperties = new JSONObject();
				    		rowProperties.put("isMainTarget", false);
							rowProperties.put("targetType", getTargetTypeFromFilterClassID(secondaryTarget));
				    		rowProperties.put("isExclude", false);
				    		
				    		JSONObject targetRowValue = new JSONObject();
				    		JSONObject targetRowJSON = new JSONObject();
				    		
				    		targetRowValue.put("rowProperties", rowProperties);
				    		
				    		targetRowValue.put("rowValues", rowValuesDCG);
				    		
				    		targetRowJSON.put("singleTargetRow", targetRowValue);
							
							singleTargetComponentDCG.put(targetRowJSON);
				    	}
					    
					}
				}
				
				
				// The AND pass reruns the same expression query only after every OR expression has
				// been handled, so mainTargetType and the main-target flags from the OR pass are
				// final when AND components are checked against them. Merging the two passes would
				// change that.
				Iterator filterExprANDIter = filterDO.getRows("FilterExpression", filterIDCrit, filterJoin);
				while(filterExprANDIter.hasNext()){
					Row filterExpr = (Row)filterExprANDIter.next();
					Long filterExprID = (Long)filterExpr.get("FILTER_EXPRESSION_ID");
					
					Criteria filterExprCrit = new Criteria(new Column("FilterExpression","FILTER_EXPRESSION_ID"), filterExprID, QueryConstants.EQUAL);
					Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN);
					Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);
					
					int filterExprOperator = (int)filterExpr.get("FILTER_EXPR_OPERATOR");
					// if operator of FilterExpr is AND(21)
					if(filterExprOperator == 21){

						JSONArray rowValues = new JSONArray();
						
						//Check classID of comps and form the targetRow
						
						int order =1;
						// Order maps class ID to the last order given to it. A repeated class
						// continues from its own last value, and a new class takes the running
						// counter. For classes A, A, B the orders are 1, 2, 3.
						HashMap orderMap = new HashMap();
						
						int targetType = 0;

						while(filterCompIter.hasNext()){
							
							JSONObject rowValue = new JSONObject();

							Row filterCompExprRow = (Row)filterCompIter.next();
							String value = (String)filterCompExprRow.get("FILTER_COMP_VALUE");
							targetType = (int)filterCompExprRow.get("FILTER_CLASS_ID");
							//Payload id param defaults to value
							String  idValue = value;
							
							Long filterCompExpr = (Long)filterCompExprRow.get("FILTER_COMP_EXPR_ID");
							//Payload id param will be the RESOURCE_GUID when present
							Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams","FILTER_COMP_EXPR_ID"), filterCompExpr, QueryConstants.EQUAL);
							Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams","FC_PARAM_NAME"), "RESOURCE_GUID", QueryConstants.EQUAL);
							Criteria filterCompParamCrit = filterCompParamNameCrit.and(filterCompParamIDCrit);
							Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams", filterCompParamCrit);
							
							// Only the first RESOURCE_GUID param is used here, while the OR loop
							// keeps the last one it sees.
							if(filterCompParamIter.hasNext()){

								Row filterCompParam = (Row)filterCompParamIter.next();
								idValue = (String)filterCompParam.get("FC_PARAM_VALUE");
								
							}
							
							
							if(targetType == 51){
								targetType = 1;
							}
							
							// For class 52 the RESOURCE_GUID value is displayed and the stored
							// component value becomes the id. With value "x" and param "g" the
							// display is "g" and the id is "x". Without a param both stay "x".
							if(targetType == 52){
								String tempValue = value;
								value = idValue;
								idValue = tempValue;
							}
							
							Integer orderValue = order;

							if(orderMap.get(new Integer(targetType)) != null){
								orderValue = new Integer(orderMap.get(new Integer(targetType)).toString());
								orderValue++;
							}
							
							orderMap.put(new Integer(targetType), orderValue);
						
							rowValue.put("targetDisplayText", value);
							rowValue.put("enteredValue", value);
							rowValue.put("order", orderValue);
							rowValue.put("idValue", idValue);
							rowValue.put("isTargetValid", true);
							rowValue.put("domain", netbiosName);
							
							
							//These class IDs are shown as <domain>/<value>
							if(targetType == 16 || targetType == 3 || targetType == 4 || targetType == 2 || targetType == 7 || targetType == 9){
								
								rowValue.put("enteredValue", netbiosName + "/" + value);
							}

							rowValues.put(rowValue);
							
							//targetType of current row is same as main target type
							if(mainTargetType == targetType && (targetType == 9 || targetType == 3 || targetType == 8 || targetType == 1 || targetType == 51)){
							
								isFilterConversionFailed = true;
								continue;
							}
							
							// Class 16 under CG mapping is never turned into an exclude row. It
							// fails the conversion only for collection type 2.
							if(targetType == 16 && isTechMapWithCGFromDO){
								
								if(collection_type == 2){
									//Class ID 16 with cg mapping and collection type 2 cannot be converted
									isFilterConversionFailed = true;
								}
								
								continue;
							}

							//Exclude rows are grouped by target type
							putExcludeValuesInHash(targetType, rowValue, excludeValuesByTargetType);
							// The counter advances only for rows that reach the exclude map. Rows
							// skipped by the two checks above leave it unchanged.
							order++;
						}// End of while component traverse
					}// End of filter Operator check
				
				}

				// The same exclude map is appended to both the main component and the dynamic
				// custom group component, so each of them carries every exclude row.
				if(singleTargetComponent.length()>0){
					
					addExcludeTargetRowsToTargetData(excludeValuesByTargetType, singleTargetComponent);
					
					singleTargetCompObj.put("singleTargetComponent", singleTargetComponent);
					
					allTargets.put(singleTargetCompObj);
				}
				
				// The dynamic custom group component becomes its own entry in allTargets, after
				// the main component.
				if(isDynamicCGAvailable){
					
					addExcludeTargetRowsToTargetData(excludeValuesByTargetType, singleTargetComponentDCG);
					
					singleTargetCompObjDCG.put("singleTargetComponent", singleTargetComponentDCG);
					allTargets.put(singleTargetCompObjDCG);
				}
				
				
			}// End of filter traverse
			
		}// End if filter DO
		
		// isFilterConversionFailed is shared by every filter of the collection, so one failing
		// component drops the whole allTargets key. The CG and RO flags are still returned.
		if(!isFilterConversionFailed){
			targetObject.put("allTargets", allTargets);
		}

		//Put whether the filter's owner is mapped with cg or RO
		targetObject.put("isTechMapWithCG", isTechMapWithCGFromDO);
		targetObject.put("isTechMapWithRO", isTechMapWithROFromDO);

		return targetObject;
	}

    /**
     * Builds the target JSON for every Filter row joined to collectionID through
     * tableToJoinFilter.columnToJoinFilter. allTargets holds one component per filter that
     * produced rows, plus one per filter with dynamic CG classes. It is left out if any conversion
     * fails. tableToJoinFilter must be non-null.
     */
    private static JSONObject generateTargetDataFromOldFilterDOEE(Long collectionID, String tableToJoinFilter, String columnToJoinFilter, Long loginID) throws DataAccessException, JSONException, SyMException {
        boolean isFilterConversionFailed = false;
        boolean isTechMapWithCG = false;
        boolean isTechMapWithRO = false;
        boolean isTechMapWithCGFromDO = false;
        boolean isTechMapWithROFromDO = false;
        boolean isAdminLogin = false;
        boolean isScopeGroupAvail = false;
        JSONObject targetObject = new JSONObject();
        isTechMapWithCGFromDO = isTechMappedWithCG(collectionID, tableToJoinFilter, columnToJoinFilter);
        isTechMapWithROFromDO = isTechMappedWithRO(collectionID, tableToJoinFilter, columnToJoinFilter);
        // Without a login, the CG and RO flags come from the filter data itself, so the user and
        // data mappings always agree in that case.
        if (loginID != null) {
            isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
            isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
            if (!isTechMapWithCG && !isTechMapWithRO) {
                isAdminLogin = true;
            }
        } else {
            isTechMapWithCG = isTechMapWithCGFromDO;
            isTechMapWithRO = isTechMapWithROFromDO;
        }
        // Only FilterToCollection reads the real collection type. Every other join table is
        // treated as collection type 1.
        int collection_type = 1;
        if (tableToJoinFilter.equalsIgnoreCase("FilterToCollection")) {
            collection_type = CollectionUtil.getCollectionType(collectionID);
        }
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Filter"));
        selectQuery.addJoin(new Join("Filter", tableToJoinFilter, new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("Filter", "FilterExpression", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FilterComponentExpr", "FilterComponentParams", new String[]{"FILTER_COMP_EXPR_ID"}, new String[]{"FILTER_COMP_EXPR_ID"}, Join.LEFT_JOIN));
        Criteria collectionIDCrit = new Criteria(Column.getColumn(tableToJoinFilter, columnToJoinFilter), collectionID, QueryConstants.EQUAL);
        selectQuery.setCriteria(collectionIDCrit);
        selectQuery.addSelectColumn(new Column(null, "*"));
        selectQuery.addSortColumn(new SortColumn(new Column(tableToJoinFilter, "FILTER_ID"), true));
        DataObject filterDO = SyMUtil.getPersistence().get(selectQuery);
        out.log(Level.FINE, "DataObject Obtained : {0}", filterDO);
        JSONArray allTargets = new JSONArray();
        // With no matching rows, allTargets is an empty array.
        if (!filterDO.isEmpty()) {
            Iterator filterIter = filterDO.getRows("Filter");
            while (filterIter.hasNext()) {
                Row filterRow = (Row) filterIter.next();
                // FILTER_TYPE, the operator column and the class id column are unboxed to int, so
                // a null in any of them throws NullPointerException.
                int filterType = (Integer) filterRow.get("FILTER_TYPE");
                Long filterID = (Long) filterRow.get("FILTER_ID");
                // A null netbios name is concatenated as the text "null" in the "netbios/value"
                // entered values.
                String netbiosName = (String) filterRow.get("DOMAIN_NETBIOS_NAME");
                JSONObject singleTargetCompObj = new JSONObject();
                JSONArray singleTargetComponent = new JSONArray();
                JSONObject singleTargetCompObjDCG = new JSONObject();
                JSONArray singleTargetComponentDCG = new JSONArray();
                JSONObject mainDomainRow = getDomainRow(filterRow);
                boolean isMainTargetAlreadySet = false;
                boolean isDynamicCGAvailable = false;
                boolean isMainFilterAvailable = false;
                boolean isScopeGroupFilterAvailable = false;
                boolean isRequiredInRefine = false;
                int mainTargetcatagory = 0;
                // Filter types 5 and 6 use a remote office row as the main target (category 1).
                // All other types use the domain row (category 2).
                if (filterType == 5 || filterType == 6) {
                    isMainTargetAlreadySet = true;
                    mainTargetcatagory = 1;
                } else {
                    mainTargetcatagory = 2;
                }
                int mainTargetType = 0;
                Criteria filterIDCrit = new Criteria(new Column("Filter", "FILTER_ID"), filterID, QueryConstants.EQUAL);
                Join filterJoin = new Join("FilterExpression", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN);
                Iterator filterExprORIter = filterDO.getRows("FilterExpression", filterIDCrit, filterJoin);
                // Exclusions are collected per filter across all of its operator 21 expressions,
                // keyed by class.
                HashMap<Integer, JSONArray> excludeValuesByTargetType = new HashMap<Integer, JSONArray>();
                while (filterExprORIter.hasNext()) {
                    Row filterExpr = (Row) filterExprORIter.next();
                    Long filterExprID = (Long) filterExpr.get("FILTER_EXPRESSION_ID");
                    Criteria filterExprCrit = new Criteria(new Column("FilterExpression", "FILTER_EXPRESSION_ID"), filterExprID, QueryConstants.EQUAL);
                    Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN);
                    Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);
                    int filterExprOperator = (Integer) filterExpr.get("FILTER_EXPR_OPERATOR");
                    int targetType = 0;
                    int secondaryTarget = 0;
                    if (filterExprOperator == 22) {
                        JSONArray rowValues = new JSONArray();
                        JSONArray rowValuesDCG = new JSONArray();
                        JSONArray rowValuesScopeGroup = new JSONArray();
                        int order = 1;
                        int orderDCG = 1;
                        int orderScopeGrp = 1;
                        while (filterCompIter.hasNext()) {
                            JSONObject rowValue = new JSONObject();
                            Row filterCompExprRow = (Row) filterCompIter.next();
                            String value = (String) filterCompExprRow.get("FILTER_COMP_VALUE");
                            targetType = (Integer) filterCompExprRow.get("FILTER_CLASS_ID");
                            // Class 51 is treated as class 1 from here on, in both passes.
                            if (targetType == 51) {
                                targetType = 1;
                            }
                            Long filterCompExpr = (Long) filterCompExprRow.get("FILTER_COMP_EXPR_ID");
                            // For class 1 the netbios name is shown and entered, and the component
                            // value becomes idValue.
                            if (targetType == 1) {
                                rowValue.put("targetDisplayText", netbiosName);
                                rowValue.put("enteredValue", netbiosName);
                                rowValue.put("idValue", value);
                            } else {
                                rowValue.put("targetDisplayText", value);
                                rowValue.put("enteredValue", value);
                                rowValue.put("idValue", value); // if resource GUID param is present then this value will be replaced later in this loop.
                            }
                            rowValue.put("isTargetValid", true);
                            rowValue.put("domain", netbiosName);
                            Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams", "FILTER_COMP_EXPR_ID"), filterCompExpr, QueryConstants.EQUAL);
                            Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams", "FC_PARAM_NAME"), "RESOURCE_GUID", QueryConstants.EQUAL);
                            Criteria filterCompParamCrit = filterCompParamNameCrit.and(filterCompParamIDCrit);
                            Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams", filterCompParamCrit);
                            // The criteria match only RESOURCE_GUID rows. If several match, the
                            // last one sets idValue.
                            while (filterCompParamIter.hasNext()) {
                                Row filterCompParam = (Row) filterCompParamIter.next();
                                String paramName = (String) filterCompParam.get("FC_PARAM_NAME");
                                String paramValue = (String) filterCompParam.get("FC_PARAM_VALUE");
                                if (paramName.equalsIgnoreCase("RESOURCE_GUID")) {
                                    rowValue.put("idValue", paramValue);
                                } else if (paramName.equalsIgnoreCase("EXCLUDE_SUB_OU")) {
                                    rowValue.put("excludeChild", paramValue);
                                }
                            }

                            if (isTechMapWithCGFromDO) {

                                // Under a CG mapping, class 30 components are skipped entirely:
                                // they add no row, no order step, and have no effect on the flags.
                                if (targetType == 30) {
                                    continue;
                                }

                                // In collection type 1, class 16 marks the refine row as needed
                                // instead of marking a scope group. Every other case sets the
                                // scope group flag.
                                if (targetType == 16 && collection_type == 1) {
                                    isRequiredInRefine = true;
                                } else {
                                    isScopeGroupFilterAvailable = true;
                                }

                                if (targetType == 7 || targetType == 9) {
                                    rowValue.put("enteredValue", netbiosName + "/" + value);
                                }
                                rowValue.put("order", orderScopeGrp);
                                orderScopeGrp++;

                                rowValuesScopeGroup.put(rowValue);
                                // secondaryTarget keeps the class of the last component seen, so
                                // the single refine row built below takes its target type from
                                // that component alone.
                                secondaryTarget = targetType;

                                // Class 16 in collection type 2 with a CG-mapped user cannot be
                                // converted, so this marks the whole result as failed.
                                if (targetType == 16) {
                                    if (collection_type == 2) {
                                        if (isTechMapWithCG) {
                                            isFilterConversionFailed = true;
                                        }
                                    }
                                }

                            } else {
                                // Classes 25, 8 and 18 go into a separate dynamic CG component.
                                // All other classes become refine values of the main component,
                                // entered as "netbios/value".
                                if (targetType == 25 || targetType == 8 || targetType == 18) {
                                    rowValue.put("order", orderDCG);
                                    orderDCG++;
                                    rowValuesDCG.put(rowValue);
                                    isDynamicCGAvailable = true;
                                    secondaryTarget = targetType;
                                } else {
                                    rowValue.put("enteredValue", netbiosName + "/" + value);
                                    rowValue.put("order", order);
                                    order++;
                                    // mainTargetType ends as the class of the last main component.
                                    // The refine row type below and the exclusion checks in the
                                    // second pass rely on it.
                                    mainTargetType = targetType;
                                    rowValues.put(rowValue);
                                    isMainFilterAvailable = true;
                                }
                            }
                        }
                        // Under a CG mapping, the main row is the domain row unless the user is
                        // CG-mapped (or, without a login, the filter data is). In that case it is
                        // a CG row built from this filter's CG map.
                        if (isTechMapWithCGFromDO) {
                            if (!isTechMapWithCG) {
                                singleTargetComponent.put(mainDomainRow);
                            } else {
                                List cgList = getCGListFromFilterCGMap(filterID);
                                JSONObject mainCGRow = createCGTargetRow(true, 3, cgList);
                                JSONObject targetRowJSON1 = new JSONObject();
                                targetRowJSON1.put("singleTargetRow", mainCGRow);
                                singleTargetComponent.put(targetRowJSON1);
                            }
                            // The refine row is added when any scope-group component was seen, or
                            // when class 16 needs refining and the user is not CG-mapped.
                            // Otherwise only the main row is kept.
                            if (isScopeGroupFilterAvailable || (isRequiredInRefine && !isTechMapWithCG)) {
                                JSONObject rowProperties1 = new JSONObject();
                                rowProperties1.put("isMainTarget", false);
                                rowProperties1.put("targetType", getTargetTypeFromFilterClassID(secondaryTarget));
                                rowProperties1.put("isExclude", false);
                                JSONObject targetRowValue1 = new JSONObject();
                                JSONObject targetRowJSON1 = new JSONObject();
                                targetRowValue1.put("rowProperties", rowProperties1);
                                targetRowValue1.put("rowValues", rowValuesScopeGroup);
                                targetRowJSON1.put("singleTargetRow", targetRowValue1);
                                singleTargetComponent.put(targetRowJSON1);
                            }
                        } else {
                            if (isMainFilterAvailable) {
                                JSONObject rowProperties = new JSONObject();
                                if (mainTargetcatagory == 1) {
                                    JSONObject mainRemoteOfficeRow = getRemoteOfficeRow(filterRow);
                                    singleTargetComponent.put(mainRemoteOfficeRow);
                                } else {
                                    singleTargetComponent.put(mainDomainRow);
                                }
                                // Class 52 adds a second domain row instead of a refine row. Class
                                // 1 adds nothing beyond the main row.
                                if (mainTargetType == 52) {
                                    JSONObject domainRefineRow = getDomainRow(filterRow);
                                    singleTargetComponent.put(domainRefineRow);
                                } else if (mainTargetType != 1) {
                                    rowProperties.put("isMainTarget", false); // isMainTarget marks the main (domain) row; every other source row is a refine target
                                    rowProperties.put("targetType", getTargetTypeFromFilterClassID(mainTargetType));
                                    rowProperties.put("isExclude", false);

                                    JSONObject targetRowValue = new JSONObject();
                                    JSONObject targetRowJSON = new JSONObject();
                                    targetRowValue.put("rowProperties", rowProperties);
                                    targetRowValue.put("rowValues", rowValues);
                                    targetRowJSON.put("singleTargetRow", targetRowValue);
                                    singleTargetComponent.put(targetRowJSON);
                                }
                            }

                        }
                        // The dynamic CG component carries its own main row. For remote office
                        // filters it adds the remote office row, plus the exclude domain row when
                        // that row is not empty.
                        if (isDynamicCGAvailable) {
                            if (mainTargetcatagory == 1) {
                                JSONObject mainRemoteOfficeRow = getRemoteOfficeRow(filterRow);
                                singleTargetComponentDCG.put(mainRemoteOfficeRow);
                                JSONObject excludeRowForRODomain = getExludeDomainRowForRO(filterRow);
                                if (excludeRowForRODomain.length() > 0) {
                                    singleTargetComponentDCG.put(excludeRowForRODomain);
                                }
                            } else {
                                singleTargetComponentDCG.put(mainDomainRow);
                            }

                            JSONObject rowProperties1 = new JSONObject();
                            rowProperties1.put("isMainTarget", false);
                            rowProperties1.put("targetType", getTargetTypeFromFilterClassID(secondaryTarget));
                            rowProperties1.put("isExclude", false);
                            JSONObject targetRowValue1 = new JSONObject();
                            JSONObject targetRowJSON1 = new JSONObject();
                            targetRowValue1.put("rowProperties", rowProperties1);
                            targetRowValue1.put("rowValues", rowValuesDCG);
                            targetRowJSON1.put("singleTargetRow", targetRowValue1);
                            singleTargetComponentDCG.put(targetRowJSON1);
                        }
                    }
                }

                // Second pass over the same expressions, handling only operator 21 rows as
                // exclusions. It must run after the operator 22 pass because it reads the
                // mainTargetType set there, and its exclusions are appended at the end to the
                // components that pass built.
                Iterator filterExprANDIter = filterDO.getRows("FilterExpression", filterIDCrit, filterJoin);
                while (filterExprANDIter.hasNext()) {
                    Row filterExpr = (Row) filterExprANDIter.next();
                    Long filterExprID = (Long) filterExpr.get("FILTER_EXPRESSION_ID");
                    Criteria filterExprCrit = new Criteria(new Column("FilterExpression", "FILTER_EXPRESSION_ID"), filterExprID, QueryConstants.EQUAL);
                    Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN);
                    Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);
                    int filterExprOperator = (Integer) filterExpr.get("FILTER_EXPR_OPERATOR");
                    int targetType = 0;
                    if (filterExprOperator == 21) {
                        JSONArray rowValues = new JSONArray();
                        int order = 1;
                        // Orders are counted per class. The first row of a class takes the running
                        // order, and later rows of that class add one to that class's last order.
                        // Example, when every row reaches the exclude branch: classes 3, 3, 2 give
                        // orders 1, 2, 3, and classes 3, 2, 3 give orders 1, 2, 2.
                        HashMap orderMap = new HashMap();
                        while (filterCompIter.hasNext()) {
                            JSONObject rowValue = new JSONObject();
                            Row filterCompExprRow = (Row) filterCompIter.next();
                            String value = (String) filterCompExprRow.get("FILTER_COMP_VALUE");
                            targetType = (Integer) filterCompExprRow.get("FILTER_CLASS_ID");
                            Long filterCompExpr = (Long) filterCompExprRow.get("FILTER_COMP_EXPR_ID");
                            String idValue = value; // default idValue when there is no RESOURCE_GUID parameter; replaced below if the component has one.
                            Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams", "FILTER_COMP_EXPR_ID"), filterCompExpr, QueryConstants.EQUAL);
                            Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams", "FC_PARAM_NAME"), "RESOURCE_GUID", QueryConstants.EQUAL);
                            Criteria filterCompParamCrit = filterCompParamNameCrit.and(filterCompParamIDCrit);
                            Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams", filterCompParamCrit);
                            if (filterCompParamIter.hasNext()) {
                                Row filterCompParam = (Row) filterCompParamIter.next();
                                idValue = (String) filterCompParam.get("FC_PARAM_VALUE");
                            }
                            if (targetType == 51) {
                                targetType = 1;
                            }
                            // For class 52 the display and entered text take the RESOURCE_GUID
                            // value, or the component value if there is none, and idValue takes
                            // the component value.
                            if (targetType == 52) {
                                String tempValue = value;
                                value = idValue;
                                idValue = tempValue;
                            }

                            Integer orderValue = order;
                            if (orderMap.get(targetType) != null) {
                                orderValue = Integer.valueOf(orderMap.get(targetType).toString());
                                orderValue +=1;
                            }
                            orderMap.put(targetType, orderValue);
                            rowValue.put("targetDisplayText", value);
                            rowValue.put("enteredValue", value);
                            rowValue.put("order", orderValue);
                            rowValue.put("idValue", idValue);
                            rowValue.put("isTargetValid", true);
                            if (targetType == 16 || targetType == 3 || targetType == 4 || targetType == 2 || targetType == 9 || targetType == 7) {
                                rowValue.put("domain", netbiosName);
                                rowValue.put("enteredValue", netbiosName + "/" + value);
                            }
                            rowValues.put(rowValue);
                            // Excluding the same class as the last main component, for these
                            // classes, makes the whole conversion fail. mainTargetType stays 0
                            // when no main component was seen, so this cannot match then.
                            if ((mainTargetType == targetType) && (targetType == 9 || targetType == 3 || targetType == 8 || targetType == 1 || targetType == 51)) {
                                isFilterConversionFailed = true;
                            } else if (targetType == 16 && isTechMapWithCGFromDO && isTechMapWithCG) {
                                if (collection_type == 2) {
                                    isFilterConversionFailed = true;
                                }
                            } else {
                                putExcludeValuesInHash(targetType, rowValue, excludeValuesByTargetType);
                                order += 1;
                            }
                        }
                    }
                }

                // The main component is added only if some row went into it. The same exclusion
                // map is appended to both the main component and the dynamic CG component, so each
                // gets the same exclude rows.
                if (singleTargetComponent.length() > 0) {
                    addExcludeTargetRowsToTargetData(excludeValuesByTargetType, singleTargetComponent);
                    singleTargetCompObj.put("singleTargetComponent", singleTargetComponent);
                    allTargets.put(singleTargetCompObj);
                }
                if (isDynamicCGAvailable) {
                    addExcludeTargetRowsToTargetData(excludeValuesByTargetType, singleTargetComponentDCG);
                    singleTargetCompObjDCG.put("singleTargetComponent", singleTargetComponentDCG);
                    allTargets.put(singleTargetCompObjDCG);
                }
            }
        }
        // One failure in any filter or expression drops allTargets for the whole collection. The
        // two mapping flags are returned either way.
        if (!(isFilterConversionFailed)) {
            targetObject.put("allTargets", allTargets);
        }
        targetObject.put("isTechMapWithCG", isTechMapWithCG);
        targetObject.put("isTechMapWithRO", isTechMapWithRO);
        return targetObject;
    }

    /*
     * Builds the target JSON of a collection from its old filter rows. Expressions with operator 22
     * give the include rows, expressions with operator 21 give the exclude rows.
     */
    private static JSONObject generateTargetDataFromOldFilterDOEE(Long collectionID, String tableToJoinFilter, String columnToJoinFilter, Boolean isScheduleCollection) throws DataAccessException, JSONException, SyMException {

        boolean isFilterConversionFailed = false, isTechMapWithCG = false, isTechMapWithRO = false, isTechMapWithCGFromDO = false, isTechMapWithROFromDO = false, isAdminLogin = false, isScopeGroupAvail = false;
        JSONObject targetObject = new JSONObject();

        isTechMapWithCGFromDO = isTechMappedWithCG(collectionID, tableToJoinFilter, columnToJoinFilter);
        isTechMapWithROFromDO = isTechMappedWithRO(collectionID, tableToJoinFilter, columnToJoinFilter);

        // Stays 1 unless the join table is FilterToCollection, so the checks on collection type 2
        // apply only there.
        int collection_type = 1;
        if (tableToJoinFilter.equalsIgnoreCase("FilterToCollection")) {
            collection_type = CollectionUtil.getCollectionType(collectionID);
        }

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Filter"));
        selectQuery.addJoin(new Join("Filter", tableToJoinFilter, new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("Filter", "FilterExpression", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FilterComponentExpr", "FilterComponentParams", new String[]{"FILTER_COMP_EXPR_ID"}, new String[]{"FILTER_COMP_EXPR_ID"}, Join.LEFT_JOIN));
        Criteria collectionIDCrit = new Criteria(Column.getColumn(tableToJoinFilter, columnToJoinFilter), collectionID, QueryConstants.EQUAL);
        selectQuery.setCriteria(collectionIDCrit);
        selectQuery.addSelectColumn(new Column(null, "*"));
        selectQuery.addSortColumn(new SortColumn(new Column(tableToJoinFilter, "FILTER_ID"), true));
        DataObject filterDO = SyMUtil.getPersistence().get(selectQuery);
        out.log(Level.FINE, "DataObject Obtained : {0}", filterDO);
        JSONArray allTargets = new JSONArray();
        // An empty result still yields an empty allTargets array, unless a conversion failed.
        if (!filterDO.isEmpty()) {
            Iterator filterIter = filterDO.getRows("Filter");
            while (filterIter.hasNext()) {
                Row filterRow = (Row) filterIter.next();
                int filterType = (int) filterRow.get("FILTER_TYPE");
                Long filterID = (Long) filterRow.get("FILTER_ID");
                String netbiosName = (String) filterRow.get("DOMAIN_NETBIOS_NAME");
                JSONObject singleTargetCompObj = new JSONObject();
                JSONArray singleTargetComponent = new JSONArray();
                JSONObject singleTargetCompObjDCG = new JSONObject();
                JSONArray singleTargetComponentDCG = new JSONArray();
                // Built once per filter and may be put into both the main and the dynamic group
                // component, so both then hold the same JSONObject. For filter types 1 and 5 this
                // runs a domain lookup even when a remote office row is used as the main target.
                JSONObject mainDomainRow = getDomainRow(filterRow);
                boolean isMainTargetAlreadySet = false, isDynamicCGAvailable = false;
                boolean isMainFilterAvailable = false;
                boolean isScopeGroupFilterAvailable = false;
                boolean isRequiredInRefine = false;
                int mainTargetcatagory = 0;
                // Types 5 and 6 use a remote office row as the main target; every other type uses
                // the domain row.
                if (filterType == 5 || filterType == 6) {
                    isMainTargetAlreadySet = true;
                    mainTargetcatagory = 1;
                } else {
                    mainTargetcatagory = 2;
                }
                // Holds the class ID of the last main row added in the include pass and is read
                // again in the exclude pass, so the include pass must run first. It stays 0 when
                // the filter has no main rows, and then no exclude can match it.
                int mainTargetType = 0;
                Criteria filterIDCrit = new Criteria(new Column("Filter", "FILTER_ID"), filterID, QueryConstants.EQUAL);
                Join filterJoin = new Join("FilterExpression", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN);
                Iterator filterExprORIter = filterDO.getRows("FilterExpression", filterIDCrit, filterJoin);
                HashMap<Integer, JSONArray> excludeValuesByTargetType = new HashMap<>();
                while (filterExprORIter.hasNext()) {
                    Row filterExpr = (Row) filterExprORIter.next();
                    Long filterExprID = (Long) filterExpr.get("FILTER_EXPRESSION_ID");
                    Criteria filterExprCrit = new Criteria(new Column("FilterExpression", "FILTER_EXPRESSION_ID"), filterExprID, QueryConstants.EQUAL);
                    Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN);
                    Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);
                    int filterExprOperator = (int) filterExpr.get("FILTER_EXPR_OPERATOR");
                    int filterClassID = 0;
                    int secondaryTarget = 0;
                    if (filterExprOperator == 22) {
                        JSONArray rowValues = new JSONArray();
                        JSONArray rowValuesDCG = new JSONArray();
                        JSONArray rowValuesScopeGroup = new JSONArray();
                        // Row orders start at 1; the main domain row uses 0.
                        int order = 1;
                        int orderDCG = 1;
                        int orderScopeGrp = 1;
                        while (filterCompIter.hasNext()) {
                            JSONObject rowValue = new JSONObject();
                            Row filterCompExprRow = (Row) filterCompIter.next();
                            String value = (String) filterCompExprRow.get("FILTER_COMP_VALUE");
                            filterClassID = (int) filterCompExprRow.get("FILTER_CLASS_ID");
                            // Class 51 is handled as class 1 from here on.
                            if (filterClassID == 51) {
                                filterClassID = 1;
                            }
                            Long filterCompExpr = ((Long) filterCompExprRow.get("FILTER_COMP_EXPR_ID"));
                            // Class 1 shows the NetBIOS name. idValue starts as the component
                            // value and is replaced below when a RESOURCE_GUID parameter exists.
                            if (filterClassID == 1) {
                                rowValue.put("targetDisplayText", netbiosName);
                                rowValue.put("enteredValue", netbiosName);
                                rowValue.put("idValue", value);
                            } else {
                                rowValue.put("targetDisplayText", value);
                                rowValue.put("enteredValue", value);
                                rowValue.put("idValue", value);
                            }
                            rowValue.put("isTargetValid", true);
                            rowValue.put("domain", netbiosName);

                            Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams", "FILTER_COMP_EXPR_ID"), filterCompExpr, QueryConstants.EQUAL);
                            Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams", "FC_PARAM_NAME"), "RESOURCE_GUID", QueryConstants.EQUAL);
                            Criteria filterCompParamCrit = filterCompParamNameCrit.and(filterCompParamIDCrit);
                            Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams", filterCompParamCrit);
                            while (filterCompParamIter.hasNext()) {
                                Row filterCompParam = (Row) filterCompParamIter.next();
                                String paramName = (String) filterCompParam.get("FC_PARAM_NAME");
                                String paramValue = (String) filterCompParam.get("FC_PARAM_VALUE");
                                if (paramName.equalsIgnoreCase("RESOURCE_GUID")) {
                                    rowValue.put("idValue", paramValue);
                                } else if (paramName.equalsIgnoreCase("EXCLUDE_SUB_OU")) {
                                    rowValue.put("excludeChild", paramValue);
                                }
                            }

                            if (isTechMapWithCGFromDO) { //If managed with Computer Group

                                // Under computer group mapping, class 30 rows are always dropped
                                // and class 16 rows are dropped for collection type 1. For type 2
                                // they are kept but fail the conversion below.
                                if (filterClassID == 30 || (filterClassID == 16 && collection_type == 1)) {
                                    continue;
                                }
                                isScopeGroupFilterAvailable = true;
                                // On this path only classes 7 and 9 get the "netbios/value" form;
                                // other scope rows keep the plain value.
                                if (filterClassID == 7 || filterClassID == 9) {
                                    rowValue.put("enteredValue", netbiosName + "/" + value);
                                }
                                rowValue.put("order", orderScopeGrp);
                                orderScopeGrp++;
                                rowValuesScopeGroup.put(rowValue);
                                // Taken from the last row kept. When an expression mixes class
                                // IDs, the whole scope group row takes the type of the last one,
                                // and the dynamic group row does the same.
                                secondaryTarget = filterClassID;
                                if (filterClassID == 16 && collection_type == 2) {
                                    isFilterConversionFailed = true;
                                }
                            } else {

                                if (filterClassID == 25 || filterClassID == 8 || filterClassID == 18) {
                                    rowValue.put("order", orderDCG);
                                    orderDCG++;
                                    rowValuesDCG.put(rowValue);
                                    isDynamicCGAvailable = true;
                                    secondaryTarget = filterClassID;
                                    continue; //These target types go to the dynamic group component, not to the main rows
                                }
                                // Main rows always show "netbios/value", whatever their class.
                                rowValue.put("enteredValue", netbiosName + "/" + value);
                                rowValue.put("order", order);
                                order++;
                                // Overwritten for each row, so the last main row decides the
                                // refine row type below and the exclude checks in the second pass.
                                mainTargetType = filterClassID;
                                rowValues.put(rowValue);
                                isMainFilterAvailable = true;
                            }
                        }

                        // With computer group mapping, the main row is the group row built from
                        // the filter's group map. The scope group row is added only when some row
                        // survived the skips above.
                        if (isTechMapWithCGFromDO) {
                            List cgList = getCGListFromFilterCGMap(filterID);
                            JSONObject mainCGRow = createCGTargetRow(true, 3, cgList);
                            JSONObject targetRowJSON1 = new JSONObject();
                            targetRowJSON1.put("singleTargetRow", mainCGRow);
                            singleTargetComponent.put(targetRowJSON1);
                            if (isScopeGroupFilterAvailable) {
                                JSONObject rowProperties1 = new JSONObject();
                                rowProperties1.put("isMainTarget", false);
                                rowProperties1.put("targetType", getTargetTypeFromFilterClassID(secondaryTarget));
                                rowProperties1.put("isExclude", false);
                                JSONObject targetRowValue1 = new JSONObject();
                                JSONObject targetRowJSON2 = new JSONObject();
                                targetRowValue1.put("rowProperties", rowProperties1);
                                targetRowValue1.put("rowValues", rowValuesScopeGroup);
                                targetRowJSON2.put("singleTargetRow", targetRowValue1);
                                singleTargetComponent.put(targetRowJSON2);
                            }
                        } else if (isMainFilterAvailable) {
                            JSONObject rowProperties = new JSONObject();

                            if (mainTargetcatagory == 1) {
                                JSONObject mainRemoteOfficeRow = getRemoteOfficeRow(filterRow);
                                singleTargetComponent.put(mainRemoteOfficeRow);
                            } else {
                                singleTargetComponent.put(mainDomainRow);
                            }
                            // For class 52 a second domain row is added and the collected
                            // rowValues are not used. For class 1 the main row stands alone.
                            if (mainTargetType == 52) {
                                JSONObject domainRefineRow = getDomainRow(filterRow);
                                singleTargetComponent.put(domainRefineRow);
                            } else if (mainTargetType != 1) {
                                rowProperties.put("isMainTarget", false);
                                rowProperties.put("targetType", getTargetTypeFromFilterClassID(mainTargetType));
                                rowProperties.put("isExclude", false);
                                JSONObject targetRowValue = new JSONObject();
                                JSONObject targetRowJSON = new JSONObject();
                                targetRowValue.put("rowProperties", rowProperties);
                                targetRowValue.put("rowValues", rowValues);
                                targetRowJSON.put("singleTargetRow", targetRowValue);
                                singleTargetComponent.put(targetRowJSON);
                            }
                        }

                        // The dynamic group component repeats the main row. For remote offices it
                        // also takes the exclude domain row when that row is not empty.
                        if (isDynamicCGAvailable) {
                            if (mainTargetcatagory == 1) {
                                JSONObject mainRemoteOfficeRow = getRemoteOfficeRow(filterRow);
                                singleTargetComponentDCG.put(mainRemoteOfficeRow);
                                JSONObject excludeRowForRODomain = getExludeDomainRowForRO(filterRow);
                                if (excludeRowForRODomain.length() > 0) {
                                    singleTargetComponentDCG.put(excludeRowForRODomain);
                                }
                            } else {
                                singleTargetComponentDCG.put(mainDomainRow);
                            }
                            JSONObject rowProperties1 = new JSONObject();
                            rowProperties1.put("isMainTarget", false);
                            rowProperties1.put("targetType", getTargetTypeFromFilterClassID(secondaryTarget));
                            rowProperties1.put("isExclude", false);
                            JSONObject targetRowValue1 = new JSONObject();
                            JSONObject targetRowJSON1 = new JSONObject();
                            targetRowValue1.put("rowProperties", rowProperties1);
                            targetRowValue1.put("rowValues", rowValuesDCG);
                            targetRowJSON1.put("singleTargetRow", targetRowValue1);
                            singleTargetComponentDCG.put(targetRowJSON1);
                        }
                    }
                }

                // This second walk over the same expressions is separate so that excludes see the
                // final mainTargetType. Only operator 21 is handled here.
                Iterator filterExprANDIter = filterDO.getRows("FilterExpression", filterIDCrit, filterJoin);
                while (filterExprANDIter.hasNext()) {
                    Row filterExpr = (Row) filterExprANDIter.next();
                    Long filterExprID = (Long) filterExpr.get("FILTER_EXPRESSION_ID");
                    Criteria filterExprCrit = new Criteria(new Column("FilterExpression", "FILTER_EXPRESSION_ID"), filterExprID, QueryConstants.EQUAL);
                    Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN);
                    Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);
                    int filterExprOperator = (int) filterExpr.get("FILTER_EXPR_OPERATOR");
                    int filterClassID = 0;
                    if (filterExprOperator == 21) {
                        JSONArray rowValues = new JSONArray();
                        int order = 1;
                        // Order is counted per class ID, but the first row of a new class takes
                        // the shared counter. For classes 3, 3, 7 the orders are 1, 2, 3; for 3,
                        // 7, 3 they are 1, 2, 2.
                        HashMap orderMap = new HashMap();

                        while (filterCompIter.hasNext()) {
                            JSONObject rowValue = new JSONObject();
                            Row filterCompExprRow = (Row) filterCompIter.next();
                            String value = (String) filterCompExprRow.get("FILTER_COMP_VALUE");
                            filterClassID = (int) filterCompExprRow.get("FILTER_CLASS_ID");
                            Long filterCompExpr = ((Long) filterCompExprRow.get("FILTER_COMP_EXPR_ID"));
                            String idValue = value;
                            Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams", "FILTER_COMP_EXPR_ID"), filterCompExpr, QueryConstants.EQUAL);
                            Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams", "FC_PARAM_NAME"), "RESOURCE_GUID", QueryConstants.EQUAL);
                            Criteria filterCompParamCrit = filterCompParamNameCrit.and(filterCompParamIDCrit);
                            Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams", filterCompParamCrit);
                            // Only the first RESOURCE_GUID parameter is used. Without one, the
                            // component value doubles as idValue.
                            if (filterCompParamIter.hasNext()) {
                                Row filterCompParam = (Row) filterCompParamIter.next();
                                idValue = (String) filterCompParam.get("FC_PARAM_VALUE");
                            }

                            // Mapped after the parameter lookup but before ordering, so classes 51
                            // and 1 share one order sequence and one exclude row.
                            if (filterClassID == 51) {
                                filterClassID = 1;
                            }
                            // For class 52 the parameter value is displayed and the component
                            // value becomes idValue.
                            if (filterClassID == 52) {
                                String tempValue = value;
                                value = idValue;
                                idValue = tempValue;
                            }
                            Integer orderValue = order;
                            if (orderMap.get(filterClassID) != null) {
                                orderValue = new Integer(orderMap.get(filterClassID).toString());
                                orderValue++;
                            }
                            orderMap.put(filterClassID, orderValue);
                            rowValue.put("targetDisplayText", value);
                            rowValue.put("enteredValue", value);
                            rowValue.put("order", orderValue);
                            rowValue.put("idValue", idValue);
                            rowValue.put("isTargetValid", true);
                            // These classes carry the domain and show "netbios/value", e.g.
                            // "CORP/Sales" for domain CORP and value Sales.
                            if (filterClassID == 16
                                    || filterClassID == 3
                                    || filterClassID == 4
                                    || filterClassID == 2
                                    || filterClassID == 9
                                    || filterClassID == 7) {
                                rowValue.put("domain", netbiosName);
                                rowValue.put("enteredValue", netbiosName + "/" + value);
                            }
                            rowValues.put(rowValue);

                            // Excluding the same class as the main target (9, 3, 8 or 1) marks the
                            // whole collection as failed, not just this filter. Neither this row
                            // nor a class 16 row under computer group mapping reaches
                            // excludeValuesByTargetType, so they are never output, and the shared
                            // order counter does not advance for them.
                            if ((mainTargetType == filterClassID) && (filterClassID == 9 || filterClassID == 3 || filterClassID == 8 || filterClassID == 1 || filterClassID == 51)) {
                                isFilterConversionFailed = true;
                            } else if (filterClassID == 16 && isTechMapWithCGFromDO) {
                                if (collection_type == 2) {
                                    isFilterConversionFailed = true;
                                }
                            } else {
                                putExcludeValuesInHash(filterClassID, rowValue, excludeValuesByTargetType);
                                order++;
                            }
                        }
                    }
                }
                // Excludes are appended to every component that is output, so the main and dynamic
                // group components share the same exclude row objects. When neither component is
                // output, the excludes are dropped.
                if (singleTargetComponent.length() > 0) {
                    addExcludeTargetRowsToTargetData(excludeValuesByTargetType, singleTargetComponent);
                    singleTargetCompObj.put("singleTargetComponent", singleTargetComponent);
                    allTargets.put(singleTargetCompObj);
                }
                if (isDynamicCGAvailable) {
                    addExcludeTargetRowsToTargetData(excludeValuesByTargetType, singleTargetComponentDCG);
                    singleTargetCompObjDCG.put("singleTargetComponent", singleTargetComponentDCG);
                    allTargets.put(singleTargetCompObjDCG);
                }
            }
        }
        // One failed conversion in any filter drops allTargets from the result. The two mapping
        // flags are returned either way.
        if (isFilterConversionFailed == false) {
            targetObject.put("allTargets", allTargets);
        }
        targetObject.put("isTechMapWithCG", isTechMapWithCGFromDO);
        targetObject.put("isTechMapWithRO", isTechMapWithROFromDO);
        return targetObject;
    }

    /**
     * Appends one exclude row per class ID, typed from that class, holding every exclude value
     * collected for it.
     */
    private static void addExcludeTargetRowsToTargetData(HashMap<Integer, JSONArray> excludeTargetsMap, JSONArray singleTargetComponent) throws JSONException {
        // HashMap key order is unspecified, so exclude rows of different classes may come out in
        // any order.
        Set<Integer> excludeTargetTypes = excludeTargetsMap.keySet();
        Iterator<Integer> keySetIterator = excludeTargetTypes.iterator();
        while (keySetIterator.hasNext()) {
            int filterClassID = keySetIterator.next();
            JSONArray rowValues = new JSONArray();
            rowValues = excludeTargetsMap.get(filterClassID);
            JSONObject rowProperties = new JSONObject();
            rowProperties.put("isMainTarget", false);
            rowProperties.put("isExclude", true);
            rowProperties.put("targetType", getTargetTypeFromFilterClassID(filterClassID));
            JSONObject targetRowValue = new JSONObject();
            JSONObject targetRowJSON = new JSONObject();
            targetRowValue.put("rowProperties", rowProperties);
            targetRowValue.put("rowValues", rowValues);
            targetRowJSON.put("singleTargetRow", targetRowValue);
            singleTargetComponent.put(targetRowJSON);
        }
    }

    /**
     * Appends rowValue to the list for its class ID and creates that list on first use.
     */
    private static void putExcludeValuesInHash(int filterClassID, JSONObject rowValue, HashMap excludeHash) {
        JSONArray values;
        if (excludeHash.containsKey(filterClassID)) {
            values = (JSONArray) excludeHash.get(filterClassID);
        } else {
            values = new JSONArray();
        }
        values.put(rowValue);
        excludeHash.put(filterClassID, values);
    }

    /**
     * Builds the domain main-target row from a Filter row. targetType is always 4 and order is 0.
     * isMainTarget is true only for filter types 1 and 2.
     */
    private static JSONObject getDomainRow(Row mainTargetRow) throws JSONException, SyMException, DataAccessException {
        JSONObject mainTargetRowJSON = new JSONObject();
        JSONObject mainTargetObject = new JSONObject();
        int filterType = (int) mainTargetRow.get("FILTER_TYPE");

        JSONArray rowValues = new JSONArray();
        JSONObject rowValue = new JSONObject();

        JSONObject mainTargetProperties = new JSONObject();

        String value = (String) mainTargetRow.get("DOMAIN_NETBIOS_NAME");
        String idValue = value;

        // For types 1 and 5, idValue becomes the AD domain name of the managed domain whose
        // resource name matches the NetBIOS name. Other types keep the NetBIOS name as idValue.
        if (filterType == 1 || filterType == 5) {
            Criteria domainNameCrit = new Criteria(new Column("Resource", "NAME"), value, QueryConstants.EQUAL, false);
            DataObject domainDO = WANUtil.getInstance().getBranchDomainDO(domainNameCrit);
            Row managedDomainRow = domainDO.getFirstRow("ManagedDomain");
            idValue = (String) managedDomainRow.get("AD_DOMAIN_NAME");
        }

        rowValue.put("targetDisplayText", value);
        rowValue.put("enteredValue", value);
        rowValue.put("order", 0);
        rowValue.put("isTargetValid", true);
        rowValue.put("idValue", idValue);
        rowValues.put(rowValue);

        if (filterType == 1 || filterType == 2) {
            mainTargetProperties.put("isMainTarget", true);
        } else {
            mainTargetProperties.put("isMainTarget", false);
        }
        mainTargetProperties.put("targetType", 4);

        mainTargetProperties.put("isExclude", false);

        mainTargetObject.put("rowProperties", mainTargetProperties);
        mainTargetObject.put("rowValues", rowValues);

        mainTargetRowJSON.put("singleTargetRow", mainTargetObject);

        return mainTargetRowJSON;

    }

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

				Criteria domainNameCrit = new Criteria(new Column("Resource", "NAME"), value, QueryConstants.EQUAL, false);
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
		Criteria roIDCrit = new Criteria(new Column("BranchToDomainRel", "BRANCH_OFFICE_ID"), Long.valueOf(Long.parseLong(roID)), QueryConstants.EQUAL);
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
		selectQuery.setCriteria(new Criteria(new Column("BranchOfficeDetails", "BRANCH_OFFICE_ID"),Long.valueOf(Long.parseLong(roID)), QueryConstants.EQUAL));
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
			 Criteria domainNameCrit = new Criteria(new Column("Resource", "NAME"), netbiosName, QueryConstants.EQUAL, false);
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

    /**
     * Domain names come back in the order the grouped query yields them. On SQL or
     * query-construction errors the list holds whatever was read before the failure.
     */
    public static List getDomainsMappedWithMultipleRO() {
        ArrayList domainList = new ArrayList();
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchToDomainRel"));
        query.addJoin(new Join("BranchToDomainRel", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("BranchToDomainRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
        // Only branch offices with HAS_MASTERAGENT set are counted per domain.
        Criteria crit = new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), Boolean.valueOf(true), QueryConstants.EQUAL);
        Column dnNameColumn = new Column("Resource", "NAME");
        Column roCountColumn = new Column("BranchToDomainRel", "BRANCH_OFFICE_ID").count();
        query.addSelectColumn(dnNameColumn);
        query.addSelectColumn(roCountColumn);
        query.setCriteria(crit);
        List list = new ArrayList();
        list.add(dnNameColumn);
        GroupByClause groupBy = new GroupByClause(list);
        query.setGroupByClause(groupBy);
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;

        Integer roCount = Integer.valueOf(1);
        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);
            Object value = null;
            while (ds.next()) {
                value = ds.getValue(2);
                // The threshold is 1, so every grouped domain with a non-null count is returned.
                // Indexes 1 and 2 follow the select order: the domain name, then the branch-office
                // count.
                if ((value != null) && (Integer.parseInt(value.toString()) >= roCount.intValue())) {
                    domainList.add(ds.getValue(1));
                }
            }
        } catch (SQLException e) {
            out.log(Level.SEVERE, "getDomainsMappedWithMultipleRO : SQLException : ", e);
        } catch (QueryConstructionException e) {
            out.log(Level.SEVERE, "getDomainsMappedWithMultipleRO : QueryConstructionException : ", e);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception e) {
                out.log(Level.SEVERE, "getDomainsMappedWithMultipleRO : Exception when closing streams : ", e);
            }
        }
        return domainList;
    }

    /**
     * Only ids found in the chosen table are returned, so unknown ids are dropped silently. A
     * query error returns the ids read so far.
     */
    private static ArrayList getValidResourceIds(ArrayList resIdsForVal, int filterClassId) {
        ArrayList validResourceIds = new ArrayList();
        String baseTableName = "Resource";
        String critColumnName = "RESOURCE_ID";
        // The id set is checked against a table chosen by filter class. Classes not listed here
        // fall back to Resource.RESOURCE_ID.
        if (filterClassId == 52) {
            baseTableName = "BranchOfficeDetails";
            critColumnName = "BRANCH_OFFICE_ID";
        } else if ((filterClassId == 16) || (filterClassId == 25)) {
            baseTableName = "CustomGroup";
            critColumnName = "RESOURCE_ID";
        } else if (filterClassId == 9) {
            baseTableName = "ManagedComputer";
            critColumnName = "RESOURCE_ID";
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
        Criteria crit = new Criteria(Column.getColumn(baseTableName, critColumnName), resIdsForVal.toArray(), QueryConstants.IN);
        Column resIdColumn = new Column(baseTableName, critColumnName);
        query.addSelectColumn(resIdColumn);
        query.setCriteria(crit);
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;

        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);

            while (ds.next()) {
                validResourceIds.add(ds.getValue(1));
            }
        } catch (SQLException e) {
            out.log(Level.SEVERE, "getValidResourceIds : SQLException : ", e);
        } catch (QueryConstructionException e) {
            out.log(Level.SEVERE, "getValidResourceIds : QueryConstructionException : ", e);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception e) {
                out.log(Level.SEVERE, "getValidResourceIds : Exception when closing streams : ", e);
            }
        }
        return validResourceIds;
    }

    private static ArrayList getValidResourceNames(ArrayList resNamesForVal, int filterClassId) {
        ArrayList validResourceIds = new ArrayList();
        String baseTableName = "Resource";
        SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
        query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Criteria crit = new Criteria(Column.getColumn("ManagedComputer", "FULL_NAME"), resNamesForVal.toArray(), QueryConstants.IN, false);

        // Only computers whose MANAGED_STATUS equals 61 are returned.
        crit = crit.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(SoMUtil.MANAGED), QueryConstants.EQUAL));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("Resource", "NAME"));
        query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
        query.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("ManagedComputer", "FULL_NAME"));
        query.setCriteria(crit);

        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);

            while (ds.next()) {
                // Keys are "FULL_NAME:DOMAIN_NETBIOS_NAME" in lower case, so callers must compare
                // lower-cased strings. A null domain becomes the text "null" through string
                // concatenation.
                String credentialName = ds.getValue("FULL_NAME") + ":" + ds.getValue("DOMAIN_NETBIOS_NAME");
                validResourceIds.add(credentialName.toLowerCase());
            }
        } catch (SQLException e) {
            out.log(Level.SEVERE, "getValidResourceNames : SQLException : ", e);
        } catch (QueryConstructionException e) {
            out.log(Level.SEVERE, "getValidResourceNames : QueryConstructionException : ", e);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception e) {
                out.log(Level.SEVERE, "getValidResourceNames : Exception when closing streams : ", e);
            }
        }
        return validResourceIds;
    }

    /**
     * True when the filter has at least one custom-group mapping. Any exception is printed and
     * reported as false, the same as "not mapped".
     */
    private static boolean isTechMappedWithCG(Long id, String baseTableName, String criteriaCol) {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTableName));
            Join Join1 = new Join(baseTableName, "FilterToCustomGroupMap", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(Join1);

            Column taskColumns = Column.getColumn(baseTableName, "FILTER_ID");
            Column collColumns = Column.getColumn("FilterToCustomGroupMap", "GROUP_RESOURCE_ID");
            selectQuery.addSelectColumn(taskColumns);
            selectQuery.addSelectColumn(collColumns);

            Column criteriaColumn = Column.getColumn(baseTableName, criteriaCol);
            Criteria criteria = new Criteria(criteriaColumn, id, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);

            DataObject filterToCGMapDO = SyMUtil.getPersistence().get(selectQuery);

            if ((filterToCGMapDO == null) || (filterToCGMapDO.isEmpty())) {
                return false;
            }

            return true;
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return false;
    }

    /**
     * True when the filter has at least one remote-office mapping. Errors are reported as false,
     * the same as "not mapped".
     */
    private static boolean isTechMappedWithRO(Long id, String baseTableName, String criteriaCol) {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTableName));
            Join Join1 = new Join(baseTableName, "FilterToRemoteOfficeMap", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(Join1);

            Column taskColumns = Column.getColumn(baseTableName, "FILTER_ID");
            Column collColumns = Column.getColumn("FilterToRemoteOfficeMap", "BRANCH_OFFICE_ID");
            selectQuery.addSelectColumn(taskColumns);
            selectQuery.addSelectColumn(collColumns);

            Column criteriaColumn = Column.getColumn(baseTableName, criteriaCol);
            Criteria criteria = new Criteria(criteriaColumn, id, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);

            DataObject filterToROMapDO = SyMUtil.getPersistence().get(selectQuery);

            if ((filterToROMapDO == null) || (filterToROMapDO.isEmpty())) {
                return false;
            }

            return true;
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return false;
    }

    /**
     * Every returned entry is marked valid. Display text and entered value are always the NetBIOS
     * name.
     */
    private static JSONArray getDomainsMappedWithCG(List cgIDList) throws DataAccessException, JSONException, SyMException {


        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        Criteria cgIDCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), cgIDList.toArray(), QueryConstants.IN);
        selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "NAME"));
        selectQuery.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.setCriteria(cgIDCriteria);


        JSONArray rowValues = new JSONArray();
        DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        if (!dobj.isEmpty()) {
            Row row = null;
            int rowValueOrder = 0;
            Iterator iterator = dobj.getRows("Resource");
            while (iterator.hasNext()) {
                row = (Row) iterator.next();
                JSONObject rowValue = new JSONObject();
                String netbiosName = (String) row.get("DOMAIN_NETBIOS_NAME");
                // The NetBIOS name is the default id. It is replaced by AD_DOMAIN_NAME only when
                // the branch domain lookup finds a ManagedDomain row flagged as an AD domain.
                String idValue = netbiosName;
                // One extra lookup runs for every resource row.
                Criteria domainNameCrit = new Criteria(new Column("Resource", "NAME"), netbiosName, QueryConstants.EQUAL, false);
                DataObject domainDO = WANUtil.getInstance().getBranchDomainDO(domainNameCrit);
                if (!domainDO.isEmpty()) {
                    Row managedDomainRow = domainDO.getFirstRow("ManagedDomain");
                    if (((Boolean) managedDomainRow.get("IS_AD_DOMAIN")).booleanValue()) {
                        idValue = (String) managedDomainRow.get("AD_DOMAIN_NAME");
                    }

                }

                rowValue.put("targetDisplayText", netbiosName);
                rowValue.put("enteredValue", netbiosName);
                // The order value starts at 0 and rises by one per row in the sequence the
                // DataObject iterates.
                rowValue.put("order", rowValueOrder++);
                rowValue.put("isTargetValid", true);
                rowValue.put("idValue", idValue);
                rowValues.put(rowValue);
            }
        }
        return rowValues;
    }

    /**
     * Returns the GROUP_RESOURCE_ID values mapped to the filter. The list is empty when there are
     * none or when the lookup fails.
     */
    private static List getCGListFromFilterCGMap(Long filterID) {
        List cgList = new ArrayList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FilterToCustomGroupMap"));

            Column collColumns = Column.getColumn("FilterToCustomGroupMap", "*");
            selectQuery.addSelectColumn(collColumns);

            Column criteriaColumn = Column.getColumn("FilterToCustomGroupMap", "FILTER_ID");
            Criteria criteria = new Criteria(criteriaColumn, filterID, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);

            DataObject filterToCGMapDO = SyMUtil.getPersistence().get(selectQuery);

            if ((filterToCGMapDO != null) && (!filterToCGMapDO.isEmpty())) {
                Row row = null;
                Iterator iterator = filterToCGMapDO.getRows("FilterToCustomGroupMap");
                while (iterator.hasNext()) {
                    row = (Row) iterator.next();
                    cgList.add(row.get("GROUP_RESOURCE_ID"));
                }

            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return cgList;
    }

    /**
     * An empty exclude list always passes. Each element must be an Integer or a ClassCastException
     * is thrown. The rejected pairs are: 5 with 5; 6 or 7 with 5 or 6; 3 with 3, 5, 6 or 7; 8 with
     * 3, 5, 6, 7 or 8; 9 with 3, 5, 6, 7 or 9. Any other main type always passes.
     */
    private static boolean isValidFilterConversion(int mainTargetType, List excludeTargetList) {
        int targetSize = excludeTargetList.size();

        for (int i = 0; i < targetSize; i++) {
            int excludeTargetType = ((Integer) excludeTargetList.get(i)).intValue();
            if ((mainTargetType == OU) && ((excludeTargetType == OU) || (excludeTargetType == SITE))) {
                return false;
            }
            if ((mainTargetType == SITE) && (excludeTargetType == SITE)) {
                return false;
            }
            if ((mainTargetType == GROUP) && ((excludeTargetType == OU) || (excludeTargetType == SITE))) {
                return false;
            }
            if ((mainTargetType == CUSTOM_GROUP) && ((excludeTargetType == SITE) || (excludeTargetType == OU) || (excludeTargetType == GROUP) || (excludeTargetType == CUSTOM_GROUP))) {
                return false;
            }
            if ((mainTargetType == COMPUTER) && ((excludeTargetType == SITE) || (excludeTargetType == OU) || (excludeTargetType == GROUP) || (excludeTargetType == CUSTOM_GROUP) || (excludeTargetType == COMPUTER))) {
                return false;
            }
            if ((mainTargetType == USER) && ((excludeTargetType == SITE) || (excludeTargetType == OU) || (excludeTargetType == GROUP) || (excludeTargetType == CUSTOM_GROUP) || (excludeTargetType == USER))) {
                return false;
            }
        }

        return true;
    }

    private static DataObject getBranchDomainAndPolicyDO(Criteria criteria) throws SyMException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchToDomainRel"));
        query.addJoin(new Join("BranchToDomainRel", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("BranchToDomainRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("BranchToDomainRel", "ManagedDomain", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("BranchOfficeDetails", "PolicyToBranchOfficeRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("PolicyToBranchOfficeRel", "ReplicationPolicyDetails", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.LEFT_JOIN));
        query.setCriteria(criteria);
        // A null table with "*" selects the columns of every joined table, so the returned
        // DataObject carries rows for each of them.
        query.addSelectColumn(new Column(null, "*"));
        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Caught exception while retrieving getting branchtodomainrel DO..", ex);
            // Every persistence failure is rethrown as SyMException with code 1002, keeping the
            // original cause.
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }

    /**
     * Any failure is logged and treated as "window not reached", so callers cannot tell a bad
     * policy from a closed window.
     */
    private static Boolean isRepWindowReached(String daysOfWeek, String windowStartTime, String windowEndTime, Integer replicationInterval) throws SyMException {
        try {
            out.log(Level.INFO, "Deployment Policy: Days      : {0} ", daysOfWeek);
            out.log(Level.INFO, "Deployment Policy: Start Time: {0} ", windowStartTime);
            out.log(Level.INFO, "Deployment Policy: End Time  : {0} ", windowEndTime);

            // Both times must have at least "hours:minutes". A missing part throws inside the try
            // and the method returns false instead of failing.
            String[] startTimeSplit = windowStartTime.split(":");
            int startTimeHours = Integer.parseInt(startTimeSplit[0]);
            int startTimeMinutes = Integer.parseInt(startTimeSplit[1]);
            // Seconds are fixed because the strings carry only hours and minutes. The start is
            // taken at :00 and the end at :59, so "09:30" to "17:45" becomes 34200 to 63959
            // seconds after midnight.
            int startTimeSeconds = 0;
            long startTime = (startTimeHours * 3600) + (startTimeMinutes * 60) + startTimeSeconds;

            String[] endTimeSplit = windowEndTime.split(":");
            int endTimeHours = Integer.parseInt(endTimeSplit[0]);
            int endTimeMinutes = Integer.parseInt(endTimeSplit[1]);
            int endTimeSeconds = 59;
            long endTime = (endTimeHours * 3600) + (endTimeMinutes * 60) + endTimeSeconds;

            // Every week number from 1 to 5 is passed, so only the day list narrows the search.
            String templateWeeks = "1,2,3,4,5";
            String[] daysArray = daysOfWeek.split(",");


            int serverOffsetMin = Integer.parseInt(WakeOnLanDataUpdator.getServerOffsetTime());

            Calendar c1 = Calendar.getInstance();


            // Only the first entry of the comma-separated result is used, and it is parsed with
            // the pattern below, so the utility must return dates in that text form. A parse
            // failure or a non-numeric server offset ends in the catch and yields false.
            String dates = SYMClientUtil.identifyDeploymentDay(templateWeeks, daysOfWeek, startTimeHours, startTimeMinutes, startTimeSeconds,
                    endTimeHours, endTimeMinutes, endTimeSeconds, serverOffsetMin);

            String[] date_split = dates.split(",");

            SimpleDateFormat formatter = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
            Date d = formatter.parse(date_split[0]);

            out.log(Level.INFO, "identifing deployment day" + d);

            c1.setTime(d);
            Calendar current = Calendar.getInstance();
            // Date.compareTo returns exactly 1 only when the identified day is strictly later than
            // now, and both checks then return false whether or not the day of month matches. The
            // method therefore answers true only when the first identified day is not after the
            // current time.
            if ((c1.getTime().compareTo(current.getTime()) == 1) && (c1.get(Calendar.DAY_OF_MONTH) != current.get(Calendar.DAY_OF_MONTH))) {
                return Boolean.valueOf(false);
            }

            if ((c1.getTime().compareTo(current.getTime()) == 1) && (c1.get(Calendar.DAY_OF_MONTH) == current.get(Calendar.DAY_OF_MONTH))) {
                return Boolean.valueOf(false);
            }
            return Boolean.valueOf(true);

        } catch (Exception ex) {
            // This logs to a class-named logger, not the shared "ConfigLogger" used elsewhere in
            // the class.
            Logger.getLogger(TargetGenerationUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return Boolean.valueOf(false);
    }
}
