/*
 * Works out which resources a configuration filter targets, and keeps the collection-to-resource
 * mappings, applied history and per-configuration status counts up to date.
 * getTargetResourceIdList hands the filter DataObject to getTargetsForCategory. That method reads
 * scope expressions into per-class value maps and resolves each refine component into an include
 * or exclude set through getTargets, getDomainBasedRidTargetList or getOUBasedRidTargetList. Those
 * resolvers either query tables directly (branch, group, IP, OS, architecture, chassis,
 * custom-group criteria) or fetch directory GUIDs and map them to resource IDs, creating Resource
 * rows for GUIDs not yet stored. The final target list is the scope set intersected with the
 * includes, or the includes alone, or the scope alone, and in every case minus the excludes.
 */
package com.adventnet.sym.server.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.ADDataUpdator;
import com.adventnet.sym.server.activedir.ADUpdateScopeProvider;
import com.adventnet.sym.server.admin.CriteriaCustomGroupUtil;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.status.StatusUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.NetUtilities;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.adventnet.sym.winaccess.ADObjectsConvertor;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Static-only helper: every method is static and the only field is the logger, so no state carries
 * over between calls apart from what is written to the database.
 */
public class TargetsUpdateUtilNew {

    private static Logger logger = Logger.getLogger(TargetsUpdateUtil.class
            .getName());

    /**
     * Private so the class is reached only through its static methods.
     */
    private TargetsUpdateUtilNew() {

    }

    /**
     * Adds the given targets for the specified collection.
     * @param collectionId
     * @param resourceIds
     * @throws SyMException
     */
    public static void addTargetsToCollection(Long collectionId, List resourceIds)
            throws SyMException {
        // The default status is read once per call and stamped on every new row. Any exception is
        // rethrown as SyMException code 1001, including a ClassCastException from a list element
        // that is not a Long.
        try {
            int status = ConfigUtil.getDefaultStatus(collectionId);
            // A null or empty list inserts nothing, but the default-status lookup above has
            // already run.
            if (resourceIds != null && resourceIds.size() > 0) {
                int resSize = resourceIds.size();
                for (int s = 0; s < resSize; s++) {
                    Long resId = (Long) resourceIds.get(s);
                    // Null entries are skipped, not inserted.
                    if (resId == null) {
                        continue;
                    }
                    // New mappings start with "--" in both remark columns and the collection's
                    // default status.
                    Row row = new Row("CollnToResources");
                    row.set("COLLECTION_ID", collectionId);
                    row.set("RESOURCE_ID", resId);
                    row.set("REMARKS", "--");
                    row.set("REMARKS_EN", "--");
                    row.set("STATUS", new Integer(status));

                    // Fetches whatever CollnToResources data matches the built row. Each new row
                    // is added in its own persistence call, so an exception partway through the
                    // list leaves the rows already added in place.
                    DataObject resDO = SyMUtil.getPersistence().get(
                            "CollnToResources", row);
                    if (resDO.isEmpty()) { // Avoid duplicate entry in CollnToResources
                        resDO.addRow(row);
                        SyMUtil.getPersistence().add(resDO);
                    } else {
                        logger.log(Level.INFO,"Entry in CollnToResources table already present. CollectionId: "
                                + collectionId + "\t resourceId: " + resId);
                    }
                }
            }
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Deletes all the targets for the collection from the database.
     * @param collectionId
     * @param deleteStatusHistory
     * @throws SyMException
     */
    public static void deleteTargetsForCollection(Long collectionId, boolean deleteStatusHistory)
            throws SyMException {
        try {
            // Matches on collection id only, so every mapping of the collection goes, whatever its
            // status or resource.
            Column col = Column.getColumn("CollnToResources", "COLLECTION_ID");
            Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL);
            DataAccess.delete(criteria);
            // The history prune runs only after the mapping delete returned without error, and
            // only when the caller asks for it.
            if(deleteStatusHistory){
                removeHistoryEntries(collectionId);
            }
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Deletes the specified targets from the collection.
     * @param collectionId
     * @param resourceIds - targets to delete. If null, all targets of the collection are considered.
     * @param appliedStatusCondition - delete targets filtered by this status. If 
     * null, targets will be deleted irrespective of the status.
     * @throws SyMException
     */
    public static void deleteTargetsForCollection(Long collectionId,
            List resourceIds, Integer appliedStatusCondition)
            throws SyMException {
        try {
            // Criteria are ANDed: the collection id always, then STATUS if given, then the
            // resource ID list if given. Example: collection 5, status 3 and ids [10, 11] removes
            // only rows of collection 5 whose STATUS is 3 and whose RESOURCE_ID is 10 or 11.
            // Passing null for both widens the delete to the whole collection.
            Column col = Column.getColumn("CollnToResources", "COLLECTION_ID");
            Criteria criteria = new Criteria(col, collectionId,
                    QueryConstants.EQUAL);
            if (appliedStatusCondition != null) {
                Column statusCol = Column.getColumn("CollnToResources",
                        "STATUS");
                Criteria statusCri = new Criteria(statusCol,
                        appliedStatusCondition, QueryConstants.EQUAL);
                criteria = criteria.and(statusCri);
            }
            if (resourceIds != null) {
                Column resIdCol = Column.getColumn("CollnToResources",
                        "RESOURCE_ID");
                Criteria resIdCri = new Criteria(resIdCol, resourceIds
                        .toArray(), QueryConstants.IN);
                criteria = criteria.and(resIdCri);
            }
            DataAccess.delete(criteria);
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Filters out the computers that doesnt fall under the branch office.
     * @param filterDO
     * @param resourceIds - List of resource IDs of computers
     * @param targetType - computer or user
     * @param customerID
     * @return
     * @throws SyMException
     */
    public static List filterResourceIdsWithBranchComputers(DataObject filterDO, List resourceIds, int targetType, Long customerID)
            throws SyMException {
        // resourceIds must be non-null. A null list, a missing Filter row, or a FILTER_TYPE_VALUE
        // that is not a whole number each end in SyMException 1001.
        try { //Restrict to the given resource IDs among managed computers
            Column resIdCol = Column.getColumn("ManagedComputer", "RESOURCE_ID");
            Criteria criteria = new Criteria(resIdCol, resourceIds.toArray(), QueryConstants.IN);

            //Get the branch ID for the specified filter.
            Row filterRow = filterDO.getRow("Filter");
            String filterTypeValStr = (String) filterRow.get("FILTER_TYPE_VALUE");
            // FILTER_TYPE_VALUE holds the branch office id as text, so "42" becomes 42L. The
            // NetBIOS domain name from the same row is passed along with it.
            Long branchOfficeID = new Long(filterTypeValStr);
            String domainNBName = (String) filterRow.get("DOMAIN_NETBIOS_NAME");

            // The local variable is replaced by SoMUtil's result, and that result is what gets
            // returned. The caller's list object is not changed here.
            resourceIds = SoMUtil.getInstance().getBranchComputerResourceIDs(branchOfficeID, domainNBName, targetType, criteria);
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
        return resourceIds;
    }

    /**
     * Deletes the AppliedConfigHistory entries older than the collection's modified time
     * for the configurations of the specified collection.
     * @param collectionId
     * @throws SyMException
     */
    private static void removeHistoryEntries(Long collectionId)
            throws SyMException {
        try {
            // Each configuration of the collection is pruned with its own delete. An empty
            // configuration list deletes nothing.
            List cfgDataIds = ConfigUtil.getConfigurationIds(collectionId);
            // If the Collection row is missing, getCollnModifiedTime returns the current time, so
            // the prune then drops every history row applied before now.
            Long modifiedTime = getCollnModifiedTime(collectionId);
            logger.log(Level.INFO,"Going to remove history rows for the collection: " + collectionId +
                " configuration ids: " + cfgDataIds);
            for (int s = 0, size = cfgDataIds.size(); s < size; s++) {
                Long cfgDataId = (Long) cfgDataIds.get(s);
                Column col = Column.getColumn("AppliedConfigHistory", "CONFIG_DATA_ID");
                Column col1 = Column.getColumn("AppliedConfigHistory", "APPLIED_TIME");
                Criteria criteria = new Criteria(col, cfgDataId, QueryConstants.EQUAL);
                // Worked example: with MODIFIED_TIME 1000, a row applied at 900 is deleted, while
                // rows at 1000 or 1100 stay, because the comparison is strictly less than.
                Criteria criteria1 = new Criteria(col1, modifiedTime, QueryConstants.LESS_THAN);
                criteria = criteria.and(criteria1);
                DataAccess.delete(criteria);
            }
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Filters the specified resource IDs to get a list of 'ManagedComputer'.
     * @param resourceIds
     * @return
     * @throws SyMException
     */
    public static List filterResourceIdsWithManagedComputers(List resourceIds) throws SyMException {
        try {
            logger.log(Level.INFO, "Get GUID for managed computers from AD objects list");
            // Narrows the input to IDs that appear in ManagedComputer. SoMUtil runs the query and
            // builds the returned list.
            Column resIdCol = Column.getColumn("ManagedComputer", "RESOURCE_ID");
            // resourceIds must be non-null. toArray on null throws here, and after the INFO log it
            // is wrapped as SyMException 1001.
            Criteria criteria = new Criteria(resIdCol,resourceIds.toArray() , QueryConstants.IN);
            resourceIds = SoMUtil.getInstance().getManagedComputerResourceIDs(criteria);
        } catch (Exception ex) {
            logger.log(Level.INFO,
                    "Exception while fetching GUID for managed computers from AD objects list");
            throw new SyMException(1001,ex);
        }
        logger.log(Level.INFO,"Successfully fetched GUID for managed computers from AD objects list");
        return resourceIds;
    }
    
    /**
     * Get the target res Ids from the criteria specified in the filterDO
     * @param filterDO
     * @param targetType
     * @param customerID
     * @param platformID
     * @return the list of target Resource Ids.
     * @throws SyMException 
     */
    public static List getTargetResourceIdList(DataObject filterDO,
            Integer targetType, Long customerID, int platformID) throws SyMException {
        // Lists from all categories are concatenated, so an ID found by two categories would
        // appear twice.
        List resourceIdList = new ArrayList();
        try {
            // The array holds a single category, so the loop below runs exactly once.
            int categories[] = {100};

            // Get the list of resource IDs for each category
            for (int s = 0, catLength = categories.length; s < catLength; s++) {
                // Each category call does its own scope, include and exclude handling, so
                // exclusions from one category would not remove IDs added by another.
                List includeList = getTargetsForCategory(filterDO, categories[s], targetType,
                        customerID, platformID);
                resourceIdList.addAll(includeList);
            }
            logger.log(Level.FINEST, "getTargetResourceIdList : resourceIdList : " + resourceIdList);
        } catch (Exception ex) {
            // Any failure, including SyMException from the resolvers, is rewrapped as code 1002
            // with the original message.
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resourceIdList;
    }
    
    //Constructed similar to DB table value
    private static void addTargetValueToDomainHash(String id, String value, String domainName, 
            HashMap<String, HashMap<String,String>> scopeTargetValuesForDomain)throws Exception{
        // Builds a two-level map: domain to (value id to filter value). The inner map is reused
        // when the domain was seen before. Example: adding ("g1","PC1","DOM") then
        // ("g2","PC2","DOM") gives {DOM={g1=PC1, g2=PC2}}. A repeated id overwrites its earlier
        // value.
        HashMap<String,String> domainValues;
        if(scopeTargetValuesForDomain.containsKey(domainName)){
            domainValues = scopeTargetValuesForDomain.get(domainName);
        }else{
            domainValues = new HashMap<>();
        }
        domainValues.put(id, value);
        // Storing back is what links a newly created inner map. For a known domain it rewrites the
        // same reference.
        scopeTargetValuesForDomain.put(domainName, domainValues);
    }

    //Constructed similar to DB table value 
    private static void addTargetValueToOUHash(String id, String value, String domainName,HashMap<String,
            HashMap<String, HashMap<String,Boolean>>> scopeTargetValuesForOU, boolean isExcludeSubOU)throws Exception{
        // Builds domain to (OU id to (filter value to exclude-sub-OU flag)). Each call makes a new
        // innermost map, so an id seen twice keeps only its latest value and flag. Example:
        // ("ou1","Sales","DOM",true) gives {DOM={ou1={Sales=true}}}.
        HashMap<String, HashMap<String,Boolean>> domainValues;
        HashMap<String,Boolean> ouValues = new HashMap<>();
        if(scopeTargetValuesForOU.containsKey(domainName)){
            domainValues = scopeTargetValuesForOU.get(domainName);
            ouValues.put(value, isExcludeSubOU);
        }else{
            domainValues = new HashMap<>();
            ouValues.put(value, isExcludeSubOU);
        }
        domainValues.put(id, ouValues);
        scopeTargetValuesForOU.put(domainName, domainValues);
    }
    
    /**
     * For each domain, gathers directory GUIDs for every OU entry, passing the OU id key as the
     * container GUID and its flag as isExcludeSubOU. It then maps that domain's GUIDs to resource
     * IDs in one call. Results go into the caller's set, so IDs reached through several OUs or
     * domains collapse to one.
     */
    private static void getOUBasedRidTargetList(Set ridList,HashMap<String,
            HashMap<String, HashMap<String,Boolean>>> scopeTargetValuesForDomain,
            int fcExprClassId, int targetType, Long customerID) throws Exception{
        for(Map.Entry<String,HashMap<String, HashMap<String,Boolean>>> e : scopeTargetValuesForDomain.entrySet()){
            // GUIDs are pooled per domain because getResourceIdsForGUIDs resolves them against a
            // single domain name.
            List domainTargetsGUIDList = new ArrayList();
            String domainName = e.getKey();
            HashMap<String, HashMap<String,Boolean>> valueList = e.getValue();
            for (Map.Entry<String, HashMap<String,Boolean>> values : valueList.entrySet()) {
                String ouGuid = values.getKey();
                HashMap<String,Boolean> filterValueMap = values.getValue();
                for(Map.Entry<String, Boolean> subOUValue:filterValueMap.entrySet()){
                    String filterValue = subOUValue.getKey();
                    Boolean isExcludeSubOU = subOUValue.getValue();
                    // The filter class is passed as the resourceType argument, which is how
                    // getGUIDListForFilterCompExpr chooses its class-3 container search.
                    List guidIdList = getGUIDListForFilterCompExpr(domainName, fcExprClassId, filterValue, ouGuid, targetType, null, isExcludeSubOU, customerID);
                    domainTargetsGUIDList.addAll(guidIdList);
                }
            }
            // One getResourceIdsForGUIDs call per domain. It may create Resource rows for GUIDs
            // not yet stored.
            ridList.addAll(getResourceIdsForGUIDs(domainTargetsGUIDList, domainName, targetType, customerID));
        }
    }
    
    /**
     * Two resolution paths, chosen by filter class. Classes 9 and 7 look up each filter value as a
     * named resource, one call per value. Every other class goes through the directory GUID route
     * per domain, with each value id as the container GUID and sub-OU exclusion off.
     */
    private static void getDomainBasedRidTargetList(Set ridList,
            HashMap<String, HashMap<String,String>> scopeTargetValuesForDomain,
            int fcExprClassId, int targetType, Long customerID) throws Exception{
        if(fcExprClassId == 9 || fcExprClassId == 7) {
            for (Map.Entry<String,HashMap<String,String>> e : scopeTargetValuesForDomain.entrySet()) {
                String domain = e.getKey();
                HashMap<String,String> valueList = e.getValue();
                for(Map.Entry<String,String> values : valueList.entrySet()){
                    // The filter value, not its id, is the resource name here. For example
                    // {DOM={g1=PC1}} leads to a lookup of "PC1" in "DOM".
                    List resIdList = getResourceIdListForFilterCompExpr(domain, values.getValue(), targetType, customerID);
                    ridList.addAll(resIdList);
                }
            }
        }else{
            for(Map.Entry<String, HashMap<String, String>> e: scopeTargetValuesForDomain.entrySet()) {
                // A fresh GUID list per domain, so each domain's GUIDs resolve only against that
                // domain.
                List domainTargetsGUIDList=new ArrayList();
                String domainName=e.getKey();
                HashMap<String,String> valueList= e.getValue();
                for (Map.Entry<String,String> values:valueList.entrySet()) {
                    String value = values.getKey();
                    String filterValue=values.getValue();
                    // The map key (value id) becomes containerGUID and the map value becomes
                    // filterValue. getGUIDListForFilterCompExpr then branches again on the class.
                    List guidIdList = getGUIDListForFilterCompExpr(domainName, fcExprClassId, filterValue, value, targetType, null, false, customerID);
                    domainTargetsGUIDList.addAll(guidIdList);
                }
                ridList.addAll(getResourceIdsForGUIDs(domainTargetsGUIDList, domainName, targetType, customerID)); 
            }
        }
    }

        /**
         * Resolves one class's exact-match values into resource IDs and adds them to the given
         * set. Each branch reads either the map keys (the ID column) or the map values
         * (FILTER_COMP_VALUE). Classes 52, 16, 25, 18, 8, 11 and 14 use the keys, while 20 and 1
         * use the values. A class not listed here adds nothing.
         */
        private static void getTargets(Set scopeRIDList,HashMap<String,String> scopeTargetValues,
            int fcExprClassId, int targetType, Long customerID, int platformID) throws Exception{
        if (fcExprClassId == 52) {
            // The branch query takes the whole key set in one call. The null domain argument means
            // no domain restriction.
            List resIdList= getBranchMemberResourceIdList(null, scopeTargetValues.keySet(), targetType);
            scopeRIDList.addAll(resIdList);
        }
        else if(fcExprClassId == 16){
            // Keys are matched as group resource IDs, and every member of those groups is added.
            List resIdList = getMemberResourceIdList(null, (Set)scopeTargetValues.keySet());
            scopeRIDList.addAll(resIdList);
        }
        else if (fcExprClassId == 25) {
            for(Iterator<Map.Entry<String,String>> i = scopeTargetValues.entrySet().iterator(); i.hasNext();){
                    Map.Entry<String,String> e = i.next();
                    // Each key must parse as a Long custom group id; a non-numeric key throws
                    // NumberFormatException. One query runs per group.
                    // getConfigCriteriaResourceList logs its own errors instead of throwing.
                    Long cgId = Long.parseLong(e.getKey());
                    List resIdList = getConfigCriteriaResourceList(customerID, null, cgId);
                    scopeRIDList.addAll(resIdList);
            }
        }
        else if (fcExprClassId == 18) {
            for(Iterator<Map.Entry<String,String>> i = scopeTargetValues.entrySet().iterator(); i.hasNext();){
                Map.Entry<String,String> e = i.next();
                String ipRange = e.getKey();
                String[] ipRangeArr = ipRange.split("-",2); // 0 == startIP  1 == endIP;
                List resIdList = getComputerResourceIdsForIPRange(null,ipRangeArr[0],ipRangeArr[1]);
                scopeRIDList.addAll(resIdList);
            }
        }
        else if (fcExprClassId == 8) {
            for(Iterator<Map.Entry<String,String>> i = scopeTargetValues.entrySet().iterator(); i.hasNext();){
                Map.Entry<String,String> e = i.next();
                String ipaddress = e.getKey();
                // A single address is queried as a range whose start and end are the same.
                List resIdList = getComputerResourceIdsForIPRange(null,ipaddress,ipaddress);
                scopeRIDList.addAll(resIdList);
            }
        } 
        else if (fcExprClassId == 11) {
            // The whole key set is passed as OS names, and each one becomes a wildcard pattern.
            List resIdList = getOperatingSystemResourceIdList(null, (Set)scopeTargetValues.keySet(), targetType);
            scopeRIDList.addAll(resIdList);
        } 
        else if (fcExprClassId == 20) {
            // Architectures come from the map values, so the value text rather than the id is
            // matched.
            ArrayList osArchList = new ArrayList();
            for(Iterator<Map.Entry<String,String>> i = scopeTargetValues.entrySet().iterator(); i.hasNext();){
                Map.Entry<String,String> e = i.next();
                String osArch = e.getValue();
                osArchList.add(osArch);
            }
            List resIdList = getSystemTypeResourceIdList(null, osArchList, targetType);
            scopeRIDList.addAll(resIdList);
        }
        else if (fcExprClassId == 14) {
            ArrayList chassisTypeList = new ArrayList();
            for(Iterator<Map.Entry<String,String>> i = scopeTargetValues.entrySet().iterator(); i.hasNext();){
                Map.Entry<String,String> e = i.next();
                // Chassis types come from the keys and are matched exactly.
                String chassisType = e.getKey();
                chassisTypeList.add(chassisType);
            }
            List resIdList = getChassisTypeResourceIdList(null, chassisTypeList, targetType);
            scopeRIDList.addAll(resIdList);
        } 
        else if (fcExprClassId == 1) {
            for(Iterator<Map.Entry<String,String>> i = scopeTargetValues.entrySet().iterator(); i.hasNext();){
                Map.Entry<String,String> e = i.next();
                // The FQDN key is read but not used further; only the value, the domain name,
                // drives the lookup.
                String domainFQDN = e.getKey();
                String domainName = e.getValue();
                // A directory domain takes the GUID route unless the platform is Mac or Linux.
                // Those platforms, and names that are not directory domains, fall to the workgroup
                // query on DOMAIN_NETBIOS_NAME, RESOURCE_TYPE and CUSTOMER_ID.
                if(TargetGenerationUtil.getInstance().isADDomain(domainName) && 
                        (platformID != ConfigConstants.MAC_PF && platformID != ConfigConstants.LINUX_PF)){
                    // The domain name serves as both the NetBIOS name and the filter value, with
                    // no container GUID.
                    List guidIdList = getGUIDListForFilterCompExpr(domainName, fcExprClassId, domainName, null, targetType, null, false, customerID);
                    List resIdList = getResourceIdsForGUIDs(guidIdList, domainName, targetType, customerID);
                    scopeRIDList.addAll(resIdList);
                }else{ //Workgroup
                    List resIdList = getResourceIdListForWGFilterCompExpr(domainName, targetType, customerID);
                    scopeRIDList.addAll(resIdList);
                }

            }
        }
    }
    
    /**
     * Getting target details for the specified filter. 
     * Scope, inclusion and exclusion targets are processed.
     * @param filterDO - filter details
     * @param filterCategory
     * @param targetType
     * @param customerID
     * @param platformID
     * @return List - Resource IDs
     * @throws Exception
     */
   @SuppressWarnings("unchecked")
    private static List getTargetsForCategory(DataObject filterDO,
            int filterCategory, int targetType, Long customerID, int platformID)
            throws Exception {
        // Three passes over filterDO. First, scope expressions (FILTER_EXPRESSION_TYPE 1) are only
        // collected. Second, refine expressions (type 0) are resolved component by component into
        // the include or exclude set. Third, the scope is resolved only when the include rules
        // call for it. Exclusions are removed last.
        List targetRIdList = new ArrayList();
        try {
            // Sets, so an ID reached through several values or classes counts once. The returned
            // list follows set iteration order.
            Set scopeRIDList = new HashSet();
            Set incRIDList = new HashSet();
            Set excRIDList = new HashSet();

            // Holds the class of the last scope component read, which the refine rules below
            // compare against.
            int mainFilterClassID = 0;
            // Maps each scope class to its three value maps, so each class is resolved under
            // itself at the end.
            HashMap scopeValuesByClass = new HashMap();
            ArrayList filterValues = new ArrayList();
            
            Column scopeFilExprCol = Column.getColumn("FilterExpression", "FILTER_EXPRESSION_TYPE");
            Criteria scopeFilExprCri = new Criteria(scopeFilExprCol, Integer.valueOf(1), QueryConstants.EQUAL);
            Iterator scopeFilExprRows = filterDO.getRows("FilterExpression", scopeFilExprCri);
            while(scopeFilExprRows.hasNext()){
                Row scopeFilExprRow = (Row) scopeFilExprRows.next();
                Column scopeFCExprCol = Column.getColumn("FilterComponentExpr", "FILTER_EXPRESSION_ID");
                Criteria scopeFCExprCri = new Criteria(scopeFCExprCol, scopeFilExprRow.get("FILTER_EXPRESSION_ID"), QueryConstants.EQUAL);
                Iterator scopeFCExprRows = filterDO.getRows("FilterComponentExpr", scopeFCExprCri);
                while(scopeFCExprRows.hasNext()){
                    Row scopeFCExprRow = (Row) scopeFCExprRows.next();
                    // FILTER_CLASS_ID must be non-null; unboxing a null throws, and the exception
                    // propagates to the caller.
                    int fcExprClassId = (Integer) scopeFCExprRow.get("FILTER_CLASS_ID");
                    Column scopeFCValueCol = Column.getColumn("FilterComponentValue", "FILTER_COMP_EXPR_ID");
                    Criteria scopeFCValueCri = new Criteria(scopeFCValueCol, scopeFCExprRow.get("FILTER_COMP_EXPR_ID"), QueryConstants.EQUAL);
                    Iterator scopeFCValueRows = filterDO.getRows("FilterComponentValue", scopeFCValueCri);
                    mainFilterClassID = fcExprClassId;
                    // Scope components of the same class share one array, so values from two
                    // class-1 scope components merge into the same maps. Index 0 is the
                    // exact-match map, 1 the per-domain map and 2 the OU map.
                    HashMap[] classValues = (HashMap[]) scopeValuesByClass.computeIfAbsent(fcExprClassId, k -> new HashMap[]{new HashMap(), new HashMap(), new HashMap()});
                    //Node to store targetValue - used in exact match
                    HashMap scopeTargetValues = classValues[0];
                    HashMap scopeTargetValuesForDomain = classValues[1];
                    HashMap scopeTargetValuesForOU = classValues[2];
                    while(scopeFCValueRows.hasNext()){
                        Row scopeFCValueRow = (Row) scopeFCValueRows.next();
                        String targetValue  = (String) scopeFCValueRow.get("FILTER_COMP_VALUE");
                        String id  = (String) scopeFCValueRow.get("ID");
                        String domainName = (String) scopeFCValueRow.get("DOMAIN_NAME");
                        filterValues.add(id);
                        // Filter classes handled by getTargets()
                        if(fcExprClassId == 52 || fcExprClassId == 16 
                                                    || fcExprClassId == 25
                                                    || fcExprClassId == 1
                                                    || fcExprClassId == 8
                                                    || fcExprClassId == 18
                                                    || fcExprClassId == 11
                                                    || fcExprClassId == 20
                                                    || fcExprClassId == 14){
                            // These classes are later resolved by getTargets from id-to-value
                            // pairs.
                            scopeTargetValues.put(id, targetValue);
                        } else {
                            // A class-3 value may carry an EXCLUDE_SUB_OU parameter. Without it
                            // the flag stays false. Boolean.valueOf makes the flag true only for
                            // the text "true" in any case, and a null param key throws.
                            if(fcExprClassId == 3){
                                Column scopeFCParamsCol = Column.getColumn("FilterCompValueParams", "FILTER_COMP_VALUE_ID");
                                Criteria scopeFCParamsCri = new Criteria(scopeFCParamsCol, scopeFCValueRow.get("FILTER_COMP_VALUE_ID"), QueryConstants.EQUAL);
                                Iterator scopeFCParamsRows = filterDO.getRows("FilterCompValueParams", scopeFCParamsCri);
                                boolean isExcludeSubOU = Boolean.FALSE;
                                while (scopeFCParamsRows.hasNext()) {
                                    Row scopeFCParamsRow = (Row) scopeFCParamsRows.next();
                                    String paramName = (String) scopeFCParamsRow.get("FILTER_VALUE_PARAM_KEY");
                                    if (paramName.equalsIgnoreCase("EXCLUDE_SUB_OU")) {
                                        isExcludeSubOU = Boolean.valueOf((String) scopeFCParamsRow.get("FILTER_VALUE_PARAM_VALUE"));
                                    }
                                }
                                addTargetValueToOUHash(id,targetValue, domainName, scopeTargetValuesForOU, isExcludeSubOU);
                            }else{
                                // Every other class goes to the per-domain map.
                                addTargetValueToDomainHash(id, targetValue, domainName, scopeTargetValuesForDomain);
                            }
                        }
                    }
                }
            }
            
            // Refine expressions are the FilterExpression rows with type 0 in the same column.
            Criteria refineFilExprCri = new Criteria(scopeFilExprCol, Integer.valueOf(0), QueryConstants.EQUAL);
            Iterator refineFilExprRows = filterDO.getRows("FilterExpression", refineFilExprCri);
            // Both flags are only ever assigned the Boolean.TRUE and Boolean.FALSE constants,
            // which is why the identity comparisons at the end give the right answer.
            Boolean isIncludeAvailable = Boolean.FALSE;
            Boolean isMainFilterPopulationNeeded = Boolean.FALSE;
            while(refineFilExprRows.hasNext()){
                Row refineFilExprRow = (Row) refineFilExprRows.next();
                Column refineFCExprCol = Column.getColumn("FilterComponentExpr", "FILTER_EXPRESSION_ID");
                Criteria refineFCExprCri = new Criteria(refineFCExprCol, refineFilExprRow.get("FILTER_EXPRESSION_ID"), QueryConstants.EQUAL);
                Iterator refineFCExprRows = filterDO.getRows("FilterComponentExpr", refineFCExprCri);
                while(refineFCExprRows.hasNext()){
                    // Fresh maps per component, so each component resolves only its own values,
                    // under its own class and include/exclude flag.
                    HashMap refineTargetValues = new HashMap();
                    HashMap refineTargetValuesForDomain = new HashMap();
                    HashMap refineTargetValuesForOU = new HashMap();
                    Row refineFCExprRow = (Row) refineFCExprRows.next();
                    int fcExprClassId = (Integer) refineFCExprRow.get("FILTER_CLASS_ID");
                    // IS_EXCLUDE must be non-null, because the if below unboxes it.
                    Boolean isExclude = (Boolean) refineFCExprRow.get("IS_EXCLUDE");
                    Column refineFCValueCol = Column.getColumn("FilterComponentValue", "FILTER_COMP_EXPR_ID");
                    Criteria refineFCValueCri = new Criteria(refineFCValueCol, refineFCExprRow.get("FILTER_COMP_EXPR_ID"), QueryConstants.EQUAL);
                    Iterator refineFCValueRows = filterDO.getRows("FilterComponentValue", refineFCValueCri);
                    while(refineFCValueRows.hasNext()){
                        Row refineFCValueRow = (Row) refineFCValueRows.next();
                        String targetValue  = (String) refineFCValueRow.get("FILTER_COMP_VALUE");
                        String id  = (String) refineFCValueRow.get("ID");
                        String domainName = (String) refineFCValueRow.get("DOMAIN_NAME");
                        filterValues.add(id);
                        if(fcExprClassId == 52 || fcExprClassId == 16 
                                                    || fcExprClassId == 25
                                                    || fcExprClassId == 1
                                                    || fcExprClassId == 8
                                                    || fcExprClassId == 18
                                                    || fcExprClassId == 11
                                                    || fcExprClassId == 20
                                                    || fcExprClassId == 14){
                            refineTargetValues.put(id, targetValue);
                        } else {
                            if(fcExprClassId == 3){
                                Column scopeFCParamsCol = Column.getColumn("FilterCompValueParams", "FILTER_COMP_VALUE_ID");
                                Criteria refineFCParamsCri = new Criteria(scopeFCParamsCol, refineFCValueRow.get("FILTER_COMP_VALUE_ID"), QueryConstants.EQUAL);
                                Iterator refineFCParamsRows = filterDO.getRows("FilterCompValueParams", refineFCParamsCri);
                                boolean isExcludeSubOU = Boolean.FALSE;
                                while (refineFCParamsRows.hasNext()) {
                                    Row refineFCParamsRow = (Row) refineFCParamsRows.next();
                                    String paramName = (String) refineFCParamsRow.get("FILTER_VALUE_PARAM_KEY");
                                    if (paramName.equalsIgnoreCase("EXCLUDE_SUB_OU")) {
                                        isExcludeSubOU = Boolean.valueOf((String) refineFCParamsRow.get("FILTER_VALUE_PARAM_VALUE"));
                                    }
                                }
                                // For class 3 the value goes into both the OU map and the
                                // per-domain map. Only the OU map is read when this component is
                                // resolved.
                                addTargetValueToOUHash(id,targetValue, domainName, refineTargetValuesForOU, isExcludeSubOU);
                            }
                            addTargetValueToDomainHash(id, targetValue, domainName,refineTargetValuesForDomain);
                        }
                    }
                    // Each component is resolved at once into the exclude or include set, so
                    // refine components of the same class are queried separately, unlike scope
                    // components.
                    if(isExclude){
                        if(fcExprClassId == 52 || fcExprClassId == 16 
                                                    || fcExprClassId == 25
                                                    || fcExprClassId == 1
                                                    || fcExprClassId == 8
                                                    || fcExprClassId == 18
                                                    || fcExprClassId == 11
                                                    || fcExprClassId == 20
                                                    || fcExprClassId == 14){
                            // Excludes use the same per-class resolver choice as includes and
                            // scope, but feed excRIDList.
                            getTargets(excRIDList,refineTargetValues,fcExprClassId,targetType,customerID,platformID);
                        }else{
                            if(fcExprClassId == 3){
                                getOUBasedRidTargetList(excRIDList,refineTargetValuesForOU,fcExprClassId,targetType,customerID); 
                            }else{
                                getDomainBasedRidTargetList(excRIDList,refineTargetValuesForDomain,fcExprClassId,targetType,customerID);
                            }
                        }
                    }else{
                        // Decides whether the scope must be resolved and intersected. A class-16
                        // include under a class-52 scope with targetType 2 sets the flag back to
                        // false, even after an earlier include set it. Includes of classes 9 or 7,
                        // or of 16, 3, 4 or 2 under a class-1 scope, leave it unchanged. Any other
                        // include sets it. Example: a class-1 scope with one class-3 include keeps
                        // it false, so only the include results count; a class-11 include would
                        // set it.
                        if((targetType == 2) &&
                                (fcExprClassId == 16) &&
                                (mainFilterClassID == 52)){
                                 isMainFilterPopulationNeeded = Boolean.FALSE;
                        }else if((fcExprClassId != 9) && (fcExprClassId != 7) &&
                                !((fcExprClassId == 16 || fcExprClassId == 3
                                    || fcExprClassId == 4 || fcExprClassId == 2) &&
                                    mainFilterClassID == 1)){
                                isMainFilterPopulationNeeded = Boolean.TRUE;
                        }
                        // Any non-exclude component counts as an include even if it resolves to no
                        // IDs. An empty include set then yields an empty result on either path
                        // below.
                        isIncludeAvailable = Boolean.TRUE;
                        if(fcExprClassId == 52 || fcExprClassId == 16 
                                                    || fcExprClassId == 25
                                                    || fcExprClassId == 1
                                                    || fcExprClassId == 8
                                                    || fcExprClassId == 18
                                                    || fcExprClassId == 11
                                                    || fcExprClassId == 20
                                                    || fcExprClassId == 14){
                            getTargets(incRIDList,refineTargetValues,fcExprClassId,targetType,customerID,platformID);
                        }else{
                            if(fcExprClassId == 3){
                               getOUBasedRidTargetList(incRIDList,refineTargetValuesForOU,fcExprClassId,targetType,customerID); 
                            }else{
                                getDomainBasedRidTargetList(incRIDList,refineTargetValuesForDomain,fcExprClassId,targetType,customerID);
                            }
                        }                        
                    }
                }
            }
            // The scope is resolved only when there are no includes or an include required it.
            // Otherwise its directory and database lookups are skipped entirely.
            if((isIncludeAvailable == Boolean.FALSE) || (isMainFilterPopulationNeeded == Boolean.TRUE)){
                // Each scope class is resolved once with its merged maps, using the same resolver
                // the refine loop picks for that class.
                for(Iterator scopeClasses = scopeValuesByClass.entrySet().iterator(); scopeClasses.hasNext();){
                    Map.Entry scopeClass = (Map.Entry) scopeClasses.next();
                    int scopeClassID = (Integer) scopeClass.getKey();
                    HashMap[] scopeValues = (HashMap[]) scopeClass.getValue();
                    if(scopeClassID == 52 || scopeClassID == 16 
                                                    || scopeClassID == 25
                                                    || scopeClassID == 1
                                                    || scopeClassID == 8
                                                    || scopeClassID == 18
                                                    || scopeClassID == 11
                                                    || scopeClassID == 20
                                                    || scopeClassID == 14){
                         getTargets(scopeRIDList,scopeValues[0],scopeClassID,targetType,customerID,platformID);
                    }else{
                        if(scopeClassID == 3){
                            getOUBasedRidTargetList(scopeRIDList,scopeValues[2],scopeClassID,targetType,customerID); 
                        }else{
                            getDomainBasedRidTargetList(scopeRIDList,scopeValues[1],scopeClassID,targetType,customerID);
                        }
                    }
                }
                // With includes present, only scope IDs also in the include set survive. Example:
                // scope {1,2,3} and includes {2,3,4} give {2,3}.
                if(isIncludeAvailable == Boolean.TRUE) {
                    scopeRIDList.retainAll(incRIDList);
                }
                targetRIdList = new ArrayList(scopeRIDList);
            } else {
                // The includes alone form the result; the scope values were collected but never
                // queried.
                targetRIdList = new ArrayList(incRIDList);
            }
            // Exclusions win over both scope and includes. Example: a result [2,3] with exclusions
            // {3} becomes [2].
            if(excRIDList.size() > 0) {
                List excludeResourceIDList = new ArrayList(excRIDList);
                targetRIdList.removeAll(excludeResourceIDList);
            }
        } catch (Exception ex) {
            throw ex;
        }
        return targetRIdList;
    }
    
    private static List getComputerResourceIdsForIPRange(String domainNBName, String startIP, String endIP)
            throws Exception {
        // Returns one RESOURCE_ID per matching ResourceIPRel row. A resource with two addresses in
        // range appears twice in the list; callers here add into sets, which collapse such
        // repeats.
        List resIdList = new ArrayList();
        try {
            logger.log(Level.INFO,"getComputerResourceIdsForIPRange() invoked with domain: " + domainNBName +
                    " StartIP: " + startIP + " EndIP: " + endIP);
            //Constructing Criteria
            String baseTableName = "Resource";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            // The inner join keeps only resources that have at least one IP row.
            query.addJoin(new Join(baseTableName, "ResourceIPRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            
            // Both ends are trimmed and turned into numbers by NetUtilities.getAddrLong, and then
            // compared with BETWEEN on IPADDR_LONG. A null start or end throws on trim and is
            // wrapped as SyMException 1002.
            Long refinedStartIp = NetUtilities.getAddrLong(startIP.trim());
            Long refinedEndIp = NetUtilities.getAddrLong(endIP.trim());
            Column ipCol = Column.getColumn("ResourceIPRel","IPADDR_LONG");
            Criteria criteria = new Criteria(ipCol,new Long[]{refinedStartIp,refinedEndIp},QueryConstants.BETWEEN);
            
            Column dnNameCol = Column.getColumn("Resource","DOMAIN_NETBIOS_NAME");
            // Every caller here passes a null domain, which applies no domain filter.
            if(domainNBName != null){
                Criteria dnNameCri = new Criteria(dnNameCol,domainNBName,QueryConstants.EQUAL,false);	
                criteria = criteria.and(dnNameCri); 		
            }
            query.setCriteria(criteria);
            //Query Constructed Completely!
            
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            if(!resultDO.isEmpty()) {
                Iterator iprows = resultDO.getRows("ResourceIPRel");
                while(iprows.hasNext()){
                    Row resToIpRow = (Row)iprows.next();
                    resIdList.add(resToIpRow.get("RESOURCE_ID"));
                }
            }
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resIdList;
    }
    
    private static String[] getIPArray(String startIP, String endIP){
        String[] ipArray = null;
        List ipList = new ArrayList();
        try{
            
            String networkStr = startIP.substring(0, startIP.lastIndexOf("."));
            String startRangeStr = startIP.substring(startIP.lastIndexOf(".")+1);
            int startRange = Integer.parseInt(startRangeStr);
            String endRangeStr = endIP.substring(endIP.lastIndexOf(".")+1);            
            int endRange = Integer.parseInt(endRangeStr);
            if(startRange > endRange){
                int temp = startRange;
                startRange = endRange;
                endRange = temp;
            }
            for(int i = startRange;i <= endRange;i++){
                ipList.add(networkStr+"."+i);
            }
            int ipsize = ipList.size();
            ipArray = new String[ipsize];
            for(int s = 0;s < ipsize;s++){
                ipArray[s] = (String)ipList.get(s);
            }
        }catch(Exception ex){
            logger.log(Level.WARNING, "Caught exception while find the IP list for given IP range. StartIP: " +
                    startIP + " endIP: "+ endIP, ex);
        }
        return ipArray;
    }
    
    /**
     * Joins Resource to CustomGroup and then to CustomGroupMemberRel. It returns the
     * MEMBER_RESOURCE_ID of every member of the selected groups. An ID that is not a custom group
     * matches nothing through the inner joins.
     */
    private static List getMemberResourceIdList(String domainNBName, Set groupName)
            throws Exception {
        List resIdList = new ArrayList();
        try {
            //Constructing criteria
            String baseTableName = "Resource";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            query.addJoin(new Join(baseTableName, "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CustomGroup", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            Column nameCol = Column.getColumn("Resource", "RESOURCE_ID");
            // The set is matched against Resource.RESOURCE_ID, so its elements must be group
            // resource IDs. getTargets supplies the class-16 value ids.
            Criteria criteria = new Criteria(nameCol, groupName.toArray(), QueryConstants.IN, false);
            if(domainNBName != null){
                Column dnNameCol = Column.getColumn("Resource","DOMAIN_NETBIOS_NAME");
				Criteria dnNameCri = new Criteria(dnNameCol,domainNBName,QueryConstants.EQUAL,false);
				criteria = criteria.and(dnNameCri);
            }
            query.setCriteria(criteria);
            //Query constructed completely!
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            if (!resultDO.isEmpty()) {
                // Members are read from the member relation rows, not from Resource, so the
                // returned IDs are the members rather than the groups.
                Iterator memberRows = resultDO.getRows("CustomGroupMemberRel");
                while (memberRows.hasNext()) {
                    Row memRow = (Row) memberRows.next();
                    resIdList.add(memRow.get("MEMBER_RESOURCE_ID"));
                }
            }
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resIdList;
    }

    /**
     * Returns RESOURCE_ID from BranchMemberResourceRel for the given branch office IDs. Only
     * resources whose RESOURCE_TYPE equals targetType are kept and, when a non-empty domain set is
     * given, only those in those domains. Callers here pass null for the domains.
     */
    private static List getBranchMemberResourceIdList(Set domainNBNames, Set branchIds, int targetType)
            throws Exception {
        List resIdList = new ArrayList();
        logger.log(Level.INFO,"getBranchMemberResourceIdList() invoked with domainName: " + domainNBNames +
                " branchId: " + branchIds + " targetType: " + targetType);
        try {
            String baseTableName = "BranchMemberResourceRel";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            query.addJoin(new Join(baseTableName, "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 
                    Join.INNER_JOIN));
            query.addJoin(new Join(baseTableName, "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 
                    Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            // branchIds must be non-null; toArray on null throws and is wrapped as SyMException
            // 1002 after the warning log.
            Criteria bnameCri = new Criteria(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID"),branchIds.toArray(),
                            QueryConstants.IN, false);	
            if((domainNBNames != null) && (domainNBNames.size() > 0)){
                Criteria dnNameCri = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),
                        domainNBNames.toArray(),QueryConstants.IN,false);
                bnameCri = bnameCri.and(dnNameCri);
            }
                        
            Criteria resTypeCri = new Criteria(Column.getColumn("Resource","RESOURCE_TYPE"),new Integer(targetType),QueryConstants.EQUAL);
            bnameCri = bnameCri.and(resTypeCri);
            query.setCriteria(bnameCri);            
                                                                                    
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            logger.log(Level.FINEST,"Branch member details retrieved: {0}", new Object[]{resultDO});
            if (!resultDO.isEmpty()) {
                Iterator memberRows = resultDO.getRows("BranchMemberResourceRel");
                while (memberRows.hasNext()) {
                    Row memRow = (Row) memberRows.next();
                    resIdList.add(memRow.get("RESOURCE_ID"));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING,"Caught exception in getBranchMemberResourceIdList() while retrieving " +
                    "branch member details with domainName: " + domainNBNames + " branchName: " + branchIds + " targetType: " + targetType);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resIdList;
    }
    
    /**
     * Turns each requested OS name into a wildcard LIKE pattern on PatchMgmtOSInfo.OS_NAME and ORs
     * the patterns together. It then ANDs the optional domain list and the resource type. At least
     * one name is required: with an empty set the combined criteria stay null, the later and()
     * throws, and the error surfaces as SyMException 1002.
     */
    private static List getOperatingSystemResourceIdList(Set domainNBNames, Set osNames, int targetType)
            throws Exception {
        List resIdList = new ArrayList();
        logger.log(Level.INFO,"getOperatingSystemResourceIdList() invoked with domainName: " + domainNBNames +
                " Os list: " + osNames + " targetType: " + targetType);
        try {
            String baseTableName = "PatchMgmtOSInfo";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            query.addJoin(new Join(baseTableName, "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 
                    Join.INNER_JOIN));
            
            query.addSelectColumn(Column.getColumn(null, "*"));
            
            ArrayList osNameList = new ArrayList(osNames);
            Criteria osListCri = null;          
            
            for( int i=0;i < osNameList.size();i++){
            String osName = (String)osNameList.get(i);
            Criteria osCri = null;
            // Checks run in order and the first match wins. "Windows Server 2008 R2" fails the
            // first 2008 test because it contains "R2", then matches the "2008 R2" branch.
            // "Windows 8.1" likewise skips the plain Windows 8 branch and lands on its own.
            if(osName.contains("Windows 2000")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*Windows 2000*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Windows XP")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*Windows XP*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Vista")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*Vista*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("2003")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*2003*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("2008") && (!osName.contains("R2"))){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*server 2008*",
                        QueryConstants.LIKE,false);
                Criteria notr2Cri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*r2*",
                        QueryConstants.ENDS_WITH,false);
                osCri = osCri.and(notr2Cri);
            }else if(osName.contains("2008 R2")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*server 2008 r2*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Windows 7")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*Windows 7*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Windows 8") && (!osName.contains("8.1"))){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*Windows 8*",
                        QueryConstants.LIKE,false);
                Criteria notr2Cri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*8.1*",
                        QueryConstants.ENDS_WITH,false);
                osCri = osCri.and(notr2Cri);
            }else if(osName.contains("Windows 8.1")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*Windows 8.1*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Windows 10")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*Windows 10*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("2012") && (!osName.contains("R2"))){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*server 2012*",
                        QueryConstants.LIKE,false);
                Criteria notr2Cri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*r2*",
                        QueryConstants.ENDS_WITH,false);
                osCri = osCri.and(notr2Cri);
            }else if(osName.contains("2012 R2")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*server 2012 r2*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("2016") && (!osName.contains("R2"))){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*server 2016*",
                        QueryConstants.LIKE,false);
                Criteria notr2Cri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*r2*",
                        QueryConstants.ENDS_WITH,false);
                osCri = osCri.and(notr2Cri);
            }else if(osName.contains("2019") && (!osName.contains("R2"))){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*server 2019*",
                        QueryConstants.LIKE,false);
                Criteria notr2Cri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*r2*",
                        QueryConstants.ENDS_WITH,false);
                osCri = osCri.and(notr2Cri);
            }else if(osName.contains("2019") && (!osName.contains("R2"))){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*server 2019*",
                        QueryConstants.LIKE,false);
                Criteria notr2Cri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*r2*",
                        QueryConstants.ENDS_WITH,false);
                osCri = osCri.and(notr2Cri);
            }else if(osName.contains("Mac OS X - Snow Leopard")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*OS X - Snow Leopard*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Mac OS X - Yosemite")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*OS X - Yosemite*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Mac OS X Server - Snow Leopard")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*OS X Server - Snow*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Mac OS X - Lion")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*OS X - Lion*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Mac OS X Server - Lion")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*OS X Server - Lion*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Mac OS X - Mountain Lion")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*OS X - Mountain Lion*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Mac OS X Server - Mountain Lion")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*OS X Server - Mountain*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Mac OS X - Mavericks")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*OS X - Mavericks*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Mac OS X - El Capitan")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*OS X - El Capitan*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Mac OS X - Sierra")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*OS X - Sierra*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Mac OS X - High Sierra")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*Mac OS X - High Sierra*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Mac OS X - Mojave")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*Mac OS X - Mojave*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Ubuntu 12.04")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*Ubuntu 12.04*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Ubuntu 14.04")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*Ubuntu 14.04*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Ubuntu 15.10")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*Ubuntu 15.10*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Ubuntu 16.04")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*Ubuntu 16.04*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Ubuntu 17.04")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*Ubuntu 17.04*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Ubuntu 18.04")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*Ubuntu 18.04*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Debian GNU/Linux 8")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*Debian GNU/Linux 8*",
                        QueryConstants.LIKE,false);
            }else if(osName.contains("Debian GNU/Linux 7")){
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*Debian GNU/Linux 7*",
                        QueryConstants.LIKE,false);
            }else{
                osCri = new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"),"*"+osName+"*",
                        QueryConstants.LIKE,false);
            }
            // The first pattern seeds the criteria, and each later one is ORed onto it, so a
            // computer matching any requested OS qualifies.
            if(osCri != null && osListCri != null){
                osListCri = osListCri.or(osCri);
            }else if(osCri != null){
                osListCri = osCri;
            }
      }            
           
            if((domainNBNames != null) && (domainNBNames.size() > 0)){
                Criteria dnNameCri = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),
                        domainNBNames.toArray(),QueryConstants.IN,false);	
                osListCri = osListCri.and(dnNameCri); 		
            }
                        
            // The type filter is ANDed after the OR chain, so it applies to every pattern, not
            // just the last.
            Criteria resTypeCri = new Criteria(Column.getColumn("Resource","RESOURCE_TYPE"),new Integer(targetType),QueryConstants.EQUAL);
	    osListCri = osListCri.and(resTypeCri); 
            query.setCriteria(osListCri);
            
            //Query constructed completely!
            DataObject resultDO = SyMUtil.getPersistence().get(query);
                                    logger.log(Level.FINEST, "OS info details retrieved: {0}", new Object[]{resultDO});
            if (!resultDO.isEmpty()) {
                Iterator memberRows = resultDO.getRows("PatchMgmtOSInfo");
                while (memberRows.hasNext()) {
                    Row memRow = (Row) memberRows.next();
                    resIdList.add(memRow.get("RESOURCE_ID"));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING,"Caught exception in getOperatingSystemResourceIdList() while retrieving " +
                    "branch member details with domainName: " + domainNBNames + " osNames: " + osNames + " targetType: " + targetType);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resIdList;
    }
    
    /**
     * Returns InvComputer.COMPUTER_ID for computers whose SYSTEM_TYPE contains any of the given
     * strings, limited to targetType and, optionally, to domains. COMPUTER_ID is joined to
     * Resource.RESOURCE_ID, so the returned values are resource IDs. An empty list leaves the
     * criteria null and fails at the first and().
     */
    private static List getSystemTypeResourceIdList(Set domainNBNames, ArrayList systemTypesList, int targetType)
            throws Exception {
        List resIdList = new ArrayList();
        logger.log(Level.INFO,"getSystemTypeResourceIdList() invoked with domainName: " + domainNBNames +
                " systemTypes: " + systemTypesList + " targetType: " + targetType);
        try {
            String baseTableName = "InvComputer";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            query.addJoin(new Join(baseTableName, "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, 
                    Join.INNER_JOIN));
            
            query.addSelectColumn(Column.getColumn(null, "*"));
            
            Criteria systemTypeCri = null;
            
            // The first value seeds the criteria and later values are ORed onto it. For example
            // ["x64", "ARM"] keeps computers whose SYSTEM_TYPE contains either text.
            for(int i = 0;i < systemTypesList.size();i++){
                if(systemTypeCri == null){
                    systemTypeCri = new Criteria(Column.getColumn("InvComputer","SYSTEM_TYPE"),systemTypesList.get(i),
                            QueryConstants.CONTAINS,false);
                }else{
                    systemTypeCri = systemTypeCri.or(new Criteria(Column.getColumn("InvComputer","SYSTEM_TYPE"),
                            systemTypesList.get(i),QueryConstants.CONTAINS,false));
                }
            }
            
            if((domainNBNames != null) && (domainNBNames.size() > 0)){
                Criteria dnNameCri = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),
                        domainNBNames.toArray(),QueryConstants.IN,false);	
                systemTypeCri = systemTypeCri.and(dnNameCri); 		
            }
            
            Criteria resTypeCri = new Criteria(Column.getColumn("Resource","RESOURCE_TYPE"),new Integer(targetType),QueryConstants.EQUAL);
	    systemTypeCri = systemTypeCri.and(resTypeCri); 
            query.setCriteria(systemTypeCri);
            
            //Query constructed completely!
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            logger.log(Level.FINEST, "Architecture details retrieved: {0}", new Object[]{resultDO});
            if (!resultDO.isEmpty()) {
                Iterator memberRows = resultDO.getRows("InvComputer");
                while (memberRows.hasNext()) {
                    Row memRow = (Row) memberRows.next();
                    resIdList.add(memRow.get("COMPUTER_ID"));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING,"Caught exception in getSystemTypeResourceIdList() while retrieving " +
                    "system type details with domainName: " + domainNBNames + " systemTypes: " + systemTypesList + " targetType: " + targetType);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resIdList;
    }
    
    /**
     * Same shape as the system-type query, but each requested value must equal
     * ComputerType.COMPUTER_TYPE exactly. InvComputer.COMPUTER_TYPE is joined to
     * ComputerType.COMPUTER_TYPE_ID to reach that column. An empty list leaves the criteria null
     * and fails at the first and().
     */
    private static List getChassisTypeResourceIdList(Set domainNBNames, ArrayList chassisTypeList, int targetType)
            throws Exception {
        List resIdList = new ArrayList();
        logger.log(Level.INFO,"getChassisTypeResourceIdList() invoked with domainName: " + domainNBNames +
                " chassisType: " + chassisTypeList + " targetType: " + targetType);
        try {
            String baseTableName = "InvComputer";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            query.addJoin(new Join(baseTableName, "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, 
                    Join.INNER_JOIN));
            query.addJoin(new Join(baseTableName, "ComputerType", new String[]{"COMPUTER_TYPE"}, new String[]{"COMPUTER_TYPE_ID"}, 
                    Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            
            Criteria chassisTypeCri = null;
            
            for(int i = 0;i < chassisTypeList.size();i++){
                if(chassisTypeCri == null){
                    chassisTypeCri = new Criteria(Column.getColumn("ComputerType","COMPUTER_TYPE"),chassisTypeList.get(i),
                            QueryConstants.EQUAL,false);
                }else{
                    chassisTypeCri = chassisTypeCri.or(new Criteria(Column.getColumn("ComputerType","COMPUTER_TYPE"),chassisTypeList.get(i),
                            QueryConstants.EQUAL,false));
                }
            }
            
            if((domainNBNames != null) && (domainNBNames.size() > 0)){
                Criteria dnNameCri = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),
                        domainNBNames.toArray(),QueryConstants.IN,false);	
                chassisTypeCri = chassisTypeCri.and(dnNameCri); 		
            }
            
            Criteria resTypeCri = new Criteria(Column.getColumn("Resource","RESOURCE_TYPE"),new Integer(targetType),QueryConstants.EQUAL);
	    chassisTypeCri = chassisTypeCri.and(resTypeCri); 
            query.setCriteria(chassisTypeCri);
            
            //Query constructed completely!
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            logger.log(Level.FINEST, "ChassisType details retrieved: {0}", new Object[]{resultDO});
            if (!resultDO.isEmpty()) {
                Iterator memberRows = resultDO.getRows("InvComputer");
                while (memberRows.hasNext()) {
                    Row memRow = (Row) memberRows.next();
                    resIdList.add(memRow.get("COMPUTER_ID"));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING,"Caught exception in getChassisTypeResourceIdList() while retrieving " +
                    "chassis details with domainName: " + domainNBNames + " chassisType: " + chassisTypeList + " targetType: " + targetType);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resIdList;
    }

    /**
     * True only for filter classes 1, 2, 3, 4 and 7. Every other class, 9 included, gives false.
     */
    private static boolean isADFilterClass(int filterClass) {
        boolean isADFilter = false;
        switch (filterClass) {
            case 1:
                isADFilter = true;
                break;
            case 2:
                isADFilter = true;
                break;
            case 3:
                isADFilter = true;
                break;
            case 4:
                isADFilter = true;
                break;
            case 7:
                isADFilter = true;
                break;
        }
        return isADFilter;
    }

    /**
     * Collects the FilterComponentParams rows of one component expression into name/value
     * Properties. A later row with the same name overwrites the earlier one, and a null name or
     * value throws because Properties rejects nulls.
     */
    private static Properties getFilterComponentParams(DataObject filterDO,
            Long filterCompExprId) throws Exception {
        Properties props = new Properties();
        Column fcIdCol = Column.getColumn("FilterComponentParams",
                "FILTER_COMP_EXPR_ID");
        Criteria criteria = new Criteria(fcIdCol, filterCompExprId,
                QueryConstants.EQUAL, false);
        Iterator fparamRows = filterDO.getRows("FilterComponentParams",
                criteria);
        while (fparamRows.hasNext()) {
            Row fcrow = (Row) fparamRows.next();
            props.put(fcrow.get("FC_PARAM_NAME"), fcrow.get("FC_PARAM_VALUE"));
        }
        return props;
    }

    /**
     * Used for workgroups and for domains resolved without the directory. It matches Resource rows
     * whose DOMAIN_NETBIOS_NAME equals the given name, with the same RESOURCE_TYPE and
     * CUSTOMER_ID, and returns their RESOURCE_IDs.
     */
    private static List getResourceIdListForWGFilterCompExpr(
            String workGroupName, int targetType, Long customerID) throws Exception {
        List resultList = new ArrayList();
        Column domainNBCol = Column.getColumn("Resource",
                "DOMAIN_NETBIOS_NAME");
        Criteria criteria = new Criteria(domainNBCol, workGroupName,
                QueryConstants.EQUAL, false);
        Column resTypeCol = Column.getColumn("Resource", "RESOURCE_TYPE");
        Criteria resTypeCri = new Criteria(resTypeCol, new Integer(targetType),
                QueryConstants.EQUAL);
        criteria = criteria.and(resTypeCri);
        
        Column custIDCol = Column.getColumn("Resource", "CUSTOMER_ID");
        Criteria custIDCri = new Criteria(custIDCol, customerID,
                QueryConstants.EQUAL);
        criteria = criteria.and(custIDCri);
        
        DataObject resultDO = SyMUtil.getPersistence().get("Resource", criteria);
        logger.log(Level.INFO, "Result DO: " + resultDO + "\t for criteria: " + criteria);
        if (!resultDO.isEmpty()) {
            Iterator resRows = resultDO.getRows("Resource");
            while (resRows.hasNext()) {
                Row resRow = (Row) resRows.next();
                resultList.add(resRow.get("RESOURCE_ID"));
            }
        }
        return resultList;
    }

    /**
     * Resolves one named resource. targetType 1 asks SoMUtil's managed-computer lookup and may
     * return several IDs or none. targetType 2 returns the existing resource's ID or creates the
     * resource through ResourceDataPopulator, so this call can write to the database. Any other
     * type returns an empty list.
     */
    private static List getResourceIdListForFilterCompExpr(
            String domainNetBIOSName, String resourceName, int targetType, Long customerID)
            throws Exception {
        List resultList = new ArrayList();
        if (targetType == 1) {
            DataObject resultDO = SoMUtil.getInstance()
                    .checkForManagedComputerInfoInDB(new Integer(targetType),
                            resourceName, domainNetBIOSName, customerID);
            logger.log(Level.FINEST,
                    "Result DO : {0} \t for domainNetBIOSName: {0}\t computerName: {0}\t targetType: {0}",
                    new Object[]{resultDO, domainNetBIOSName, resourceName, targetType});
            // A null DataObject from the lookup is treated like an empty one.
            if ((resultDO != null) && !resultDO.isEmpty()) {
                Iterator resRows = resultDO.getRows("Resource");
                while (resRows.hasNext()) {
                    Row resRow = (Row) resRows.next();
                    resultList.add(resRow.get("RESOURCE_ID"));
                }
            }
        } else if (targetType == 2) {
            DataObject resultDO = ResourceDataProvider
                    .getResourceDetails(resourceName, domainNetBIOSName, targetType);
            // Creates or updates the Resource row when no existing one is found, and returns its
            // new ID.
            if (resultDO.isEmpty()) {
                Row resRow = ResourceDataPopulator.addOrUpdateResourceRow(
                        resourceName, domainNetBIOSName, new Integer(targetType), customerID);
                resultList.add(resRow.get("RESOURCE_ID"));
            } else {
                Row resRow = resultDO.getRow("Resource");
                resultList.add(resRow.get("RESOURCE_ID"));
            }
        }
        return resultList;
    }

    /**
     * Every caller here passes the filter class as resourceType, and it picks how GUIDs are found.
     * Class 4 lists group members, 9 finds one computer, 7 finds one object by name, 3 lists
     * objects under the container GUID, and 2 lists objects with no container. Any other class
     * searches under the container with 2 as the last argument.
     */
    private static List getGUIDListForFilterCompExpr(String domainNetBIOSName,
            int resourceType, String filterValue, String containerGUID,
            int targetType, String adDomainName, boolean isExcludeSubOU, Long customerId) throws SyMException {
        List guidList = new ArrayList();
        try {
            logger.log(Level.INFO, "getGUIDListForFilterCompExpr  filterValue : {0} ", filterValue);
            if (resourceType == 4) {
                List members = DCApiFactoryProvider
                        .getDCADAccessAPI()
                        .getGroupMemberDetails(domainNetBIOSName,
                                filterValue, targetType, customerId);
                int memSize = members.size();
                // Member entries differ in shape: Properties keyed objectGUID when isMSPorSAS is
                // true, otherwise Rows keyed GUID.
                if (CustomerInfoUtil.getInstance().isMSPorSAS()) {
                    for (int k = 0; k < memSize; k++) {
                        Properties memRow = (Properties) members.get(k);
                        guidList.add(memRow.get("objectGUID"));
                    }
                } else {
                    for (int k = 0; k < memSize; k++) {
                        Row memRow = (Row) members.get(k);
                        guidList.add(memRow.get("GUID"));
                    }
                }
            } else if (resourceType == 9) {
                logger.log(Level.INFO, "getGUIDListForFilterCompExpr : this is computer filter");
                List attribList = new ArrayList();
                attribList.add("objectGUID");
                Properties props = null;
                // The DNS-name lookup needs a domain name that is not blank or "--". Callers here
                // pass null, so they always reach the lookup by name below.
                if(adDomainName != null && !adDomainName.equals("") && !adDomainName.equals("--"))
                {
                    String dnsName = filterValue + "." + adDomainName;
                    props = ADAccessProvider.getInstance().getComputerByDNSName(domainNetBIOSName, dnsName, attribList);
                }
                if(props == null)
                {

                    props = DCApiFactoryProvider.getDCADAccessAPI().getThisADObjectByName(domainNetBIOSName, 
                    filterValue, 1, attribList);
                }
                logger.log(Level.INFO, "getGUIDListForFilterCompExpr : props : " + props);
                // A computer that is not found adds nothing, so the list stays empty rather than
                // holding a null.
                if (props != null) {
                    guidList.add(props.get("objectGUID"));
                }
                logger.log(Level.INFO, "getGUIDListForFilterCompExpr : guidList : " + guidList);
            } else if (resourceType == 7) {
                List attribList = new ArrayList();
                attribList.add("objectGUID");
                Properties props = DCApiFactoryProvider
                        .getDCADAccessAPI()
                        .getThisADObjectByName(domainNetBIOSName, filterValue,
                                2, attribList);
                // A null result from the lookup throws on this get and is rethrown as SyMException
                // 1002.
                guidList.add(props.get("objectGUID"));

            } else {
                List attribList = new ArrayList();
                attribList.add("objectGUID");
                List resultGUIDList;
                //Getting list of GUIDs under the container
                if(resourceType == 3){
                    resultGUIDList = DCApiFactoryProvider
                        .getDCADAccessAPI()
                        .getADObjects(domainNetBIOSName, targetType,
                                containerGUID, attribList, isExcludeSubOU);
                }else if(resourceType == 2){
                    resultGUIDList = DCApiFactoryProvider
                        .getDCADAccessAPI()
                        .getADObjects(domainNetBIOSName, targetType,
                                null, attribList, isExcludeSubOU);
                }else{
                    resultGUIDList = DCApiFactoryProvider
                        .getDCADAccessAPI()
                        .getADObjects(domainNetBIOSName, targetType,
                                containerGUID, attribList, 2);
                }
                // A null list from the directory gives an empty result.
                if (resultGUIDList != null) {
                    for (int s = 0, lsize = resultGUIDList.size(); s < lsize; s++) {
                        Properties props = (Properties) resultGUIDList.get(s);
                        guidList.add(props.get("objectGUID"));
                    }
                }
            }
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        logger.log(Level.FINEST, "getGUIDListForFilterCompExpr returning guidList : {0} ", guidList);
        return guidList;
    }

    
        /**
         * Maps the directory GUIDs of one domain to resource IDs, creating Resource rows for GUIDs
         * not yet stored. MSP or SAS deployments take a separate path. Otherwise each GUID is
         * looked up in Resource joined to ADResource and, if missing, fetched from the directory,
         * converted to rows and saved. Callers pass targetType as resourceType, and customerID is
         * a primitive, so a null customer fails on unboxing.
         */
        private static List getResourceIdsForGUIDs(List guidList,
            String domainNBName, int resourceType, long customerID) throws SyMException{
            List ridList = new ArrayList();
                try {
                    if(CustomerInfoUtil.getInstance().isMSPorSAS())
                    {
                       return getResourceIdsForGUIDsForMSP(guidList,domainNBName,resourceType,customerID);
                    }
                    else
                    {
                    int size = guidList.size();
                    Long resId;
                    // The domain is registered in ADUpdateScope before any lookups, and only when
                    // there is at least one GUID.
                    if(size > 0)
                    {
                        // Insert or update into ADUpdateScope table for the domain
                        ADUpdateScopeProvider.getInstance().addOrUpdateADUpdateScope(domainNBName, null);
                    }
                    for (int s = 0; s < size; s++) {
                        String guid = (String) guidList.get(s);
                        // Each GUID costs one query. A found ID is used as is, with no directory
                        // call.
                        resId = getResIdFromDBForGUID(guid, domainNBName);
                        if (resId == null) {
                            Properties resProps =  ADAccessProvider.getInstance().getThisADObjectByGUID(domainNBName, guid, resourceType, null);
                            // A GUID the directory no longer returns is skipped and adds no ID.
                            if(resProps == null)
                            {
                                continue;
                            }
                            List resList = new ArrayList();
                            resList.add(resProps);
                            ADObjectsConvertor obj = new ADObjectsConvertor();
                            List lisADObjects = obj.convertToListOfRows(domainNBName, resourceType, resList);
                            // Element 0 of the converted result is taken as the row list for this
                            // single GUID.
                            resList = (List) lisADObjects.get(0);
                             for(int i=0;i<resList.size();i++)
                             {
                                  Row resRow = (Row) resList.get(i);
                                  if(resRow.getTableName().equals("Resource"))
                                  {
                                      // Only the Resource row gets the customer ID.
                                      resRow.set("CUSTOMER_ID",customerID);
                                      resList.remove(i);
                                      resList.add(resRow);
                                  }
                              
                             }
                             // For resourceType 2 only the Resource and ADResource rows are kept;
                             // any other rows from the conversion are dropped before saving.
                             if(resourceType == 2)
                                 
                             {
                                 List rList = new ArrayList();
                                 Row resRow = DBUtil.getRowForTable(resList,"Resource");
                                 if(resRow !=null)
                                 {
                                    rList.add(resRow);
                                 }
                                 
                                 Row adResRow = DBUtil.getRowForTable(resList,"ADResource");
                                 if(adResRow!=null)
                                 {
                                   rList.add(adResRow);
                                 }
                                 resList = rList;
                             }
                            DataObject resultDO = ResourceDataPopulator.addOrUpdateResource(resList,resourceType);
                            // The new or updated RESOURCE_ID is read back from the saved
                            // DataObject and recorded like a found ID.
                            resId = (Long) resultDO.getFirstValue("Resource", "RESOURCE_ID");
                        }
                        // The output follows guidList order, minus skipped GUIDs.
                        ridList.add(resId);
                    }
                    }
                }
                catch (Exception ex) {
                    throw new SyMException(1002, ex.getMessage(),
                            ex.fillInStackTrace());
                }
                return ridList;
            }
        
    /**
     * For type 1, GUIDs are resolved in one query against ManagedComputer.GUID for the customer,
     * so only computers already managed are returned. Other types first resolve the stored GUIDs,
     * then add the rest from ContainerADObjectRel into the resource tables and resolve again.
     * guidList is shrunk in place, so afterwards it holds only GUIDs that still have no resource
     * row.
     */
    private static List getResourceIdsForGUIDsForMSP(List guidList,
            String domainNBName, int resourceType, long customerID) throws SyMException {
        List ridList = new ArrayList();
        try {
            if (resourceType == 1) {
                SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
                query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                Criteria resourceCriteria = new Criteria(new Column("Resource", "RESOURCE_TYPE"), resourceType, QueryConstants.EQUAL);
                Criteria customerCriteria = new Criteria(new Column("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                Criteria guidCriteria = new Criteria(new Column("ManagedComputer", "GUID"), guidList.toArray(), QueryConstants.IN);
                query.setCriteria(guidCriteria.and(customerCriteria).and(resourceCriteria));
                query.addSelectColumn(new Column("ManagedComputer", "RESOURCE_ID"));
                DataObject resultDO = SyMUtil.getPersistence().get(query);
                // Each matching ManagedComputer row contributes its RESOURCE_ID. GUIDs with no
                // managed computer add nothing.
                if (resultDO != null) {
                    Iterator iterator = resultDO.getRows("ManagedComputer");
                    while (iterator.hasNext()) {
                        Long resourceId = (Long) (((Row) iterator.next()).get("RESOURCE_ID"));
                        ridList.add(resourceId);
                    }
                }
            } else {
                getResIdsFromMap(guidList, domainNBName, ridList);
                // The second pass runs only when some GUIDs were not found, and it picks up the
                // IDs of the rows just created.
                if (guidList.size() > 0) {
                    addADUserToDBForMSP(guidList, resourceType, domainNBName, customerID, false);
                    getResIdsFromMap(guidList, domainNBName, ridList);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING,"Caught exception while getting resource id for MSP", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return ridList;
    }
    
    /**
     * Builds Resource, ADResource and ADUser rows for each ContainerADObjectRel entry matching the
     * GUIDs and resource type. The NetBIOS domain and the parent GUID come from the joined
     * Container row. isUpdate chooses ADDataUpdator.populateResourceDetails over
     * addUserResourceDetails. With no matching entries, an empty list is still passed on.
     */
    public static void addADUserToDBForMSP(List guidList, int resourceType, String domainNBName, long customerID, boolean isUpdate) throws SyMException {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ContainerADObjectRel"));
            query.addJoin(new Join("ContainerADObjectRel", "Container", new String[]{"CONTAINER_ID"}, new String[]{"CONTAINER_ID"}, Join.INNER_JOIN));
            Criteria resourceCriteria = new Criteria(new Column("ContainerADObjectRel", "RESOURCE_TYPE"), resourceType, QueryConstants.EQUAL);
            Criteria domainCriteria = null;
            if (StringUtils.isNotBlank(domainNBName)) {
                domainCriteria = new Criteria(new Column("Container", "DOMAIN_NETBIOS_NAME"), domainNBName, QueryConstants.EQUAL, Boolean.FALSE);
            }
            Criteria guidCriteria = new Criteria(new Column("ContainerADObjectRel", "GUID"), guidList.toArray(), QueryConstants.IN);
            query.addSelectColumn(new Column("ContainerADObjectRel", "ADOBJECT_ID"));
            query.addSelectColumn(new Column("ContainerADObjectRel", "CONTAINER_ID"));
            query.addSelectColumn(new Column("Container", "CONTAINER_ID"));
            query.addSelectColumn(new Column("ContainerADObjectRel", "NAME"));
            query.addSelectColumn(new Column("ContainerADObjectRel", "GUID"));
            query.addSelectColumn(new Column("Container", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(new Column("ContainerADObjectRel", "AD_CREATED_TIME"));
            query.addSelectColumn(new Column("ContainerADObjectRel", "UPDATED_TIME"));
            query.addSelectColumn(new Column("ContainerADObjectRel", "DN"));
            query.addSelectColumn(new Column("Container", "GUID"));
            query.setCriteria(guidCriteria.and(resourceCriteria).and(domainCriteria));
            DataObject resultDo = SyMUtil.getPersistence().get(query);
            List adAllUserDetails = new ArrayList();
            if (!resultDo.isEmpty()) {
                Iterator rows = resultDo.getRows("ContainerADObjectRel");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    List adPerUser = new ArrayList();
                    Row resRow = new Row("Resource");
                    resRow.set("NAME", row.get("NAME"));
                    resRow.set("RESOURCE_TYPE", resourceType);
                    // The Container row is looked up in the same result by CONTAINER_ID, which the
                    // join guarantees is present.
                    Row containerRow = resultDo.getRow("Container", new Criteria(new Column("Container", "CONTAINER_ID"), row.get("CONTAINER_ID"), QueryConstants.EQUAL));
                    resRow.set("DOMAIN_NETBIOS_NAME", containerRow.get("DOMAIN_NETBIOS_NAME"));
                    resRow.set("CUSTOMER_ID", customerID);
                    // DB_ADDED_TIME is the current epoch milliseconds at the time the rows are
                    // built.
                    resRow.set("DB_ADDED_TIME", System.currentTimeMillis());
                    Row adResRow = new Row("ADResource");
                    adResRow.set("GUID", row.get("GUID"));
                    adResRow.set("DOMAIN_NAME", containerRow.get("DOMAIN_NETBIOS_NAME"));
                    adResRow.set("CREATION_TIME", row.get("AD_CREATED_TIME"));
                    adResRow.set("MODIFIED_TIME", row.get("UPDATED_TIME"));
                    adResRow.set("DN", "DN");
                    adResRow.set("DESCRIPTION", "--");
                    adResRow.set("PARENT_GUID", containerRow.get("GUID"));
                    Row adUserRow = new Row("ADUser");
                    adUserRow.set("DISPLAY_NAME", row.get("NAME"));
                    adUserRow.set("NOTES", "--");
                    // Each per-object list holds the rows in the order Resource, ADResource,
                    // ADUser.
                    adPerUser.add(resRow);
                    adPerUser.add(adResRow);
                    adUserRow.set("MANAGER", "--");
                    adPerUser.add(adUserRow);
                    adAllUserDetails.add(adPerUser);
                }
            }
            if (isUpdate) {
                ADDataUpdator.getInstance().populateResourceDetails(adAllUserDetails, resourceType);
            } else {
                ADDataUpdator.getInstance().addUserResourceDetails(adAllUserDetails);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while adding user to AD tables", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
    
    /**
     * Appends the IDs of GUIDs already stored for the domain to ridList, then removes those GUIDs
     * from guidList so the caller can see which still need creating. Example: guidList [a,b,c]
     * with a and c stored leaves [b] and adds two IDs, in map iteration order.
     */
    private static void getResIdsFromMap(List guidList,String domainNBName,List ridList ) throws Exception {
        try{
            Map<String,Long> resIdsFromDBForGuids = getResIdsFromDBForGuids(guidList, domainNBName);
            for(Map.Entry<String,Long> entry : resIdsFromDBForGuids.entrySet())
            {
                 ridList.add(entry.getValue());
            }
            guidList.removeAll(resIdsFromDBForGuids.keySet());
          
         } catch (Exception e) {
            logger.log(Level.WARNING, "Caught exception while getting resource id for MSP user configuration", e);
            throw new SyMException(1002, e.getMessage(), e.fillInStackTrace());
        }
    }
    

    /**
     * Returns the RESOURCE_ID of the first Resource joined to ADResource with this domain and
     * GUID, or null when there is none. Only DataAccessException is wrapped; other exceptions pass
     * through unchanged.
     */
    private static Long getResIdFromDBForGUID(String guid, String domainName)
            throws Exception {
        Long resId = null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ADResource", new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Column resDnNameCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
        Criteria criteria = new Criteria(resDnNameCol, domainName, QueryConstants.EQUAL, false);
        Column guidCol = Column.getColumn("ADResource", "GUID");
        Criteria guidCri = new Criteria(guidCol, guid, QueryConstants.EQUAL, false);
        criteria = criteria.and(guidCri);
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn(null, "*"));
        DataObject resultDO = null;
        try {
            resultDO= SyMUtil.getPersistence().get(query);
            if (!resultDO.isEmpty()) {
                resId = (Long) resultDO.getFirstValue("Resource", "RESOURCE_ID");
            }
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING,"Caught exception while retrieving GUID details from DB for given GUID: " + guid + "   domainName: " + domainName, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resId;
    }
    
    /**
     * Returns a map from GUID text to resource ID for every GUID of the list stored in the domain.
     * GUIDs not found are simply absent, and no match gives an empty map. A GUID stored twice
     * keeps the last row read.
     */
    private static Map getResIdsFromDBForGuids(List guids, String domainName) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ADResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Criteria domainCriteria = new Criteria(new Column("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, Boolean.FALSE);
        Criteria guidCriteria = new Criteria(new Column("ADResource", "GUID"), guids.toArray(), QueryConstants.IN);
        query.addSelectColumn(new Column("ADResource", "RESOURCE_ID"));
        query.addSelectColumn(new Column("ADResource", "GUID"));
        query.setCriteria(guidCriteria.and(domainCriteria));
        HashMap<String, Long> resIdGuidMap = new HashMap<>();
        try {
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            if (resultDO.isEmpty()) {
                return resIdGuidMap;
            }
            Iterator rows = resultDO.getRows("ADResource");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                // GUID and RESOURCE_ID go through toString, so the map keys are strings whatever
                // type the column returns.
                resIdGuidMap.put(row.get("GUID").toString(), Long.parseLong(row.get("RESOURCE_ID").toString()));
            }
        } catch (DataAccessException e) {
            logger.log(Level.WARNING,"Caught exception while retrieving Resource id details from DB for given domainName: " + domainName, e);
            throw new SyMException(1002, e.getMessage(), e.fillInStackTrace());
        }
        return resIdGuidMap;
    }

    /**
     * Removes one occurrence of each element of subList from sourceList, in place, and returns the
     * same list. For example [1,2,2,3] minus [2] gives [1,2,3].
     */
    private static List removeSubList(List sourceList, List subList)
            throws Exception {

        for (int i = 0; i < subList.size(); i++) {
            sourceList.remove(subList.get(i));
        }
        return sourceList;

    }

    /**
     * Returns the elements common to both lists. It walks the shorter list (sourceList on a tie)
     * and checks membership in the other. Order and duplicates follow the walked list: [1,2,3]
     * with [3,2,9,8] walks [1,2,3] and returns [2,3].
     */
    private static List refineSubList(List sourceList, List subList) throws Exception {
        List scopeResourceIDList = null;
        List refineResourceIDList = null;
        List includeResourceList = new ArrayList();

        if (sourceList.size() > subList.size()) {
            scopeResourceIDList = new ArrayList(sourceList);
            refineResourceIDList = new ArrayList(subList);
        } else {
            scopeResourceIDList = new ArrayList(subList);
            refineResourceIDList = new ArrayList(sourceList);
        }

        for (int i = 0; i < refineResourceIDList.size(); i++) {
            if (scopeResourceIDList.contains(refineResourceIDList.get(i))) {
                includeResourceList.add(refineResourceIDList.get(i));
            }
        }
        return includeResourceList;
    }

    /**
     * Maps filter class to resource type: 1 to 5, 3 to 6, 4 to 7, 7 to 2 and 9 to 1. Any other
     * class gives 111.
     */
    private static int getResourceTypeForFilterClass(int filterClass) {
        int resourceType = 111;
        switch (filterClass) {
            case 1:
                resourceType = 5;
                break;
            case 3:
                resourceType = 6;
                break;
            case 4:
                resourceType = 7;
                break;
            case 7:
                resourceType = 2;
                break;
            case 9:
                resourceType = 1;
                break;
        }
        return resourceType;
    }

    /**
     * Refreshes TargetStatusSummary for each configuration of the collection in turn. The first
     * failure stops the loop, so later configurations keep their old counts.
     */
    public static void updateCollectionTargetSummary(Long collectionId)
            throws SyMException {
        List configIds = ConfigUtil.getConfigurationIds(collectionId);
        for (int s = 0, size = configIds.size(); s < size; s++) {
            Long configDataId = (Long) configIds.get(s);
            updateConfigTargetSummary(configDataId);
        }
    }

    /**
     * Writes the six counts for one configuration into TargetStatusSummary, updating the existing
     * row or adding a new one. All six are gathered from StatusUtil before anything is written.
     * The status 6, 7 and 8 counts fill SUCCESS_TARGET, FAILURE_TARGET and UNMATCHED_TARGET.
     */
    public static void updateConfigTargetSummary(Long configDataId)
            throws SyMException {
        try {
            int totalTgt = StatusUtil.getTargetResourcesCount(configDataId);
            int successTgt = StatusUtil.getAppliedResourcesCount(configDataId, new Integer(6));
            int failureTgt = StatusUtil.getAppliedResourcesCount(configDataId, new Integer(7));
            int unmatchedTgt = StatusUtil.getAppliedResourcesCount(configDataId, new Integer(8));
            int inactiveTgt = StatusUtil.getInactiveResourcesCount(configDataId);
            int pendingTgt = StatusUtil.getPendingResourcesCount(configDataId);

            String targetTblName = "TargetStatusSummary";
            Column col = Column.getColumn(targetTblName, "CONFIG_DATA_ID");
            Criteria criteria = new Criteria(col, configDataId, QueryConstants.EQUAL);
            DataObject configTargetDO = SyMUtil.getPersistence().get(
                    targetTblName, criteria);
            // With an existing row, only its first row's six counts change. Otherwise a new row is
            // keyed to this configuration by CONFIG_DATA_ID.
            if (!configTargetDO.isEmpty()) {
                Row configTargetRow = configTargetDO
                        .getFirstRow(targetTblName);
                configTargetRow.set("TOTAL_TARGET", new Integer(totalTgt));
                configTargetRow.set("SUCCESS_TARGET", new Integer(successTgt));
                configTargetRow.set("FAILURE_TARGET", new Integer(failureTgt));
                configTargetRow
                        .set("UNMATCHED_TARGET", new Integer(unmatchedTgt));
                configTargetRow.set("INACTIVE_TARGET", new Integer(inactiveTgt));
                configTargetRow.set("PENDING_TARGET", new Integer(pendingTgt));
                configTargetDO.updateRow(configTargetRow);
                SyMUtil.getPersistence().update(configTargetDO);
            } else {
                configTargetDO = SyMUtil.getPersistence().constructDataObject();
                Row configTargetRow = new Row(targetTblName);
                configTargetRow.set("CONFIG_DATA_ID", configDataId);
                configTargetRow.set("TOTAL_TARGET", new Integer(totalTgt));
                configTargetRow.set("SUCCESS_TARGET", new Integer(successTgt));
                configTargetRow.set("FAILURE_TARGET", new Integer(failureTgt));
                configTargetRow
                        .set("UNMATCHED_TARGET", new Integer(unmatchedTgt));
                configTargetRow.set("INACTIVE_TARGET", new Integer(inactiveTgt));
                configTargetRow.set("PENDING_TARGET", new Integer(pendingTgt));
                configTargetDO.addRow(configTargetRow);
                SyMUtil.getPersistence().add(configTargetDO);
            }
        } catch (Exception ex) {
            String errMsg = "Caught exception while updating target summary for config data id: "
                    + configDataId;
            // The cause is kept, and the message names the config id.
            throw new SyMException(1001, errMsg, ex);
        }
    }
    /**
     * Resolves a criteria-based custom group to resource IDs. Each stored criteria row is copied
     * into a map with the keys andOr, columnName, criteriaType and criteriaValue, and from those
     * iteratecriteriaList builds the query. The query is then narrowed by the optional domain and
     * customer and run. Errors are logged rather than thrown, so callers get the list as it stood.
     */
    public static ArrayList getConfigCriteriaResourceList(Long customerId, String domainName,Long cgId)
    {
        ArrayList resourceList = new ArrayList();
        try{
            ArrayList criteriaList = CriteriaCustomGroupUtil.getInstance().getCGFilterCriteria(cgId);
            Iterator itr = criteriaList.iterator();
            HashMap criteriaHash;
            HashMap newHash;
            ArrayList convCriteriaList = new ArrayList();
            while(itr.hasNext()){
                newHash = new HashMap();
                criteriaHash = (HashMap)itr.next();
                newHash.put("andOr",criteriaHash.get("OPERATOR"));
                newHash.put("columnName",criteriaHash.get("COLUMN_NAME_VALUE"));
                newHash.put("criteriaType",criteriaHash.get("COMPARATOR"));
                newHash.put("criteriaValue",criteriaHash.get("CRITERIA_VALUE"));
                convCriteriaList.add(newHash);
            }
            SelectQuery cgCriteriaQuery = CriteriaCustomGroupUtil.getInstance().iteratecriteriaList(convCriteriaList);
            // A null query builds nothing, and the result stays empty.
            if(cgCriteriaQuery != null){
                Criteria cri;
                if(domainName != null) {
                    Criteria domainCri = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName , QueryConstants.EQUAL, Boolean.FALSE);
                    cri = cgCriteriaQuery.getCriteria();
                    cri = cri.and(domainCri);
                } else {
                    cri = cgCriteriaQuery.getCriteria();
                }
                if(customerId != null) {
                    Criteria customerCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                    cri = cri.and(customerCri);
                }
                cgCriteriaQuery.setCriteria(cri);
                DataObject criDobj = SyMUtil.getPersistence().get(cgCriteriaQuery);
                // Only the RESOURCE_ID values of the Resource table are read from the result.
                Iterator itrRes = criDobj.get("Resource","RESOURCE_ID");
                while(itrRes.hasNext()){
                    resourceList.add(itrRes.next());
                }
            } else {
                logger.log(Level.INFO,"iteratecriteriaList returns null Query");
            }
        }catch(Exception e){
            logger.log(Level.WARNING,"Exception in getConfigCriteriaResourceList ",e);
        }
        return resourceList;
    }

    /**
     * Returns the collection's MODIFIED_TIME. It falls back to the current time when the row is
     * missing or the read fails with DataAccessException. A row whose MODIFIED_TIME is null yields
     * null.
     */
    public static Long getCollnModifiedTime(Long collectionID) {
        Long modifiedTime = System.currentTimeMillis();
        Column col = Column.getColumn("Collection", "COLLECTION_ID");
        Criteria criteria = new Criteria(col, collectionID, QueryConstants.EQUAL);
        try {
            DataObject collectionDO = SyMUtil.getPersistence().get("Collection", criteria);

            if (!collectionDO.isEmpty()) {
                Row configTargetRow = collectionDO.getFirstRow("Collection");
                modifiedTime = (Long) configTargetRow.get("MODIFIED_TIME");
            }
        } catch (DataAccessException ex) {
            Logger.getLogger(TargetsUpdateUtilNew.class.getName()).log(Level.SEVERE, null, ex);
        }
        return modifiedTime;
    }
}
