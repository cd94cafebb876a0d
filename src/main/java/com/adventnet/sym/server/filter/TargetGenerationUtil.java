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

/**
 * Builds target data for each component of the target JSON. Included remote office and domain rows
 * are split out as main targets and mapped to domains. All remaining rows are filed as refine
 * filters, either per domain or in one non-AD list.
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
                    String displayText = (String) targetValue.getString(TARGET_DISPLAY_TEXT);
                    String enteredValue = (String) targetValue.getString(ENTERED_VALUE);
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
                    String displayText = (String) targetValue.getString(TARGET_DISPLAY_TEXT);
                    String targetID = (String) targetValue.getString(ID_VALUE);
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
}
