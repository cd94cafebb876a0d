/*
 * Works out which resources a configuration collection targets and keeps the related tables up to
 * date. getTargetResourceIdList passes a filter DataObject (Filter, FilterComponentExpr and
 * FilterComponentParams rows) to getTargetsForCategory. That method sorts each component by class
 * into directory GUID lookups or database queries, applies the exclusions and an optional branch
 * label, and creates Resource rows for GUIDs not yet stored. The other public methods add or
 * delete CollnToResources mappings, narrow id lists to managed, branch or platform-matching
 * computers, and rebuild TargetStatusSummary counts. Everything is static, and the logger is the
 * only shared state; most failures are wrapped in SyMException with code 1001 or 1002.
 */
package com.adventnet.sym.server.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CriteriaCustomGroupUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.status.StatusUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.adventnet.sym.winaccess.ADObjectsConvertor;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TargetsUpdateUtil 
{
    private static Logger logger = Logger.getLogger(TargetsUpdateUtil.class.getName());

    /**
     * Private so the class is used only through its static methods.
     */
    private TargetsUpdateUtil()
    {
    }

    /**
     * Inserts one CollnToResources row per resource id, all with the collection's default status,
     * and skips ids that already have a matching entry, so calling it again with the same ids adds
     * nothing new.
     */
    public static void addTargetsToCollection(Long collectionId, List resourceIds) throws SyMException
    {
        try
        {
            // The default status is read once before the loop, so every row added in this call
            // carries the same STATUS.
            int status = ConfigUtil.getDefaultStatus(collectionId);
            // A null or empty list is a silent no-op; no rows are read or written.
            if (resourceIds != null && resourceIds.size() > 0)
            {
                int resSize = resourceIds.size();
                for (int s = 0; s < resSize; s++)
                {
                    // Elements must be Long; any other type throws ClassCastException, which the
                    // catch below turns into SyMException 1001.
                    Long resId = (Long)resourceIds.get(s);
                    Row row = new Row("CollnToResources");
                    row.set("COLLECTION_ID", collectionId);
                    row.set("RESOURCE_ID", resId);
                    row.set("REMARKS", "--");
                    row.set("REMARKS_EN", "--");
                    row.set("STATUS", status);

                    // Looks up an existing entry that matches the row just built. The row is
                    // persisted only when nothing matches, and each resource is checked and added
                    // with its own persistence calls.
                    DataObject resDO = SyMUtil.getPersistence().get("CollnToResources", row);
                    if (resDO.isEmpty())
                    {
                        resDO.addRow(row);
                        SyMUtil.getPersistence().add(resDO);
                    }
                    else
                    {
                        logger.log(Level.INFO, "Entry in CollnToResources table already present. CollectionId: "+collectionId+"\t resourceId: "+resId);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure, including a failed add partway through the list, surfaces as code 1001;
            // rows added for earlier ids are not undone here.
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Removes every CollnToResources mapping of the collection and, if asked, deletes the
     * AppliedConfigHistory rows of each of its configurations as well.
     */
    public static void deleteTargetsForCollection(Long collectionId, boolean deleteStatusHistory) throws SyMException
    {
        try
        {
            Column col = Column.getColumn("CollnToResources", "COLLECTION_ID");
            Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL);
            // The mapping delete runs first, so if removeHistoryEntries then fails the mappings
            // are already gone while the history remains.
            DataAccess.delete(criteria);

            if(deleteStatusHistory){
                removeHistoryEntries(collectionId);
            }
        }
        catch (Exception ex)
        {
            throw new SyMException(1001, ex);
        }
    }

    /**
     *
     * @param collectionId
     * @param resourceIds
     * @param appliedStatusCondition if the value of this parameter is present, only the rows with this value as Status will be deleted
     * @throws SyMException
     */
    public static void deleteTargetsForCollection(Long collectionId, List resourceIds, Integer appliedStatusCondition) throws SyMException
    {
        // Builds the criteria in steps: collection id always, then status and resource ids only
        // when given. For example, collection 7, ids [21, 22] and status 3 delete only rows where
        // COLLECTION_ID is 7, STATUS is 3 and RESOURCE_ID is 21 or 22.
        try
        {
            Column col = Column.getColumn("CollnToResources", "COLLECTION_ID");
            Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL);
            if(appliedStatusCondition!=null){
                Column statusCol = Column.getColumn("CollnToResources", "STATUS");
                Criteria statusCri = new Criteria(statusCol, appliedStatusCondition, QueryConstants.EQUAL);
                criteria = criteria.and(statusCri);
            }

            // A null list leaves resource id out of the criteria, so every resource of the
            // collection that passes the status check is deleted.
            if(resourceIds!=null){
                Column resIdCol = Column.getColumn("CollnToResources", "RESOURCE_ID");
                Criteria resIdCri = new Criteria(resIdCol, resourceIds.toArray(), QueryConstants.IN);
                criteria = criteria.and(resIdCri);
            }

            DataAccess.delete(criteria);
        }
        catch (Exception ex)
        {
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Narrows resourceIds to those SoMUtil reports as computers of the branch office named in the
     * filter, for the given domain and target type.
     */
    public static List filterResourceIdsWithBranchComputers(DataObject filterDO, List resourceIds, int targetType, Long customerID) throws SyMException
    {
        try
        {
            Column resIdCol = Column.getColumn("ManagedComputer", "RESOURCE_ID");
            Criteria criteria = new Criteria(resIdCol, resourceIds.toArray(), QueryConstants.IN);

            Row filterRow = filterDO.getRow("Filter");
            String filterTypeValStr = (String)filterRow.get("FILTER_TYPE_VALUE");
            // FILTER_TYPE_VALUE must hold a numeric branch office id; a non-numeric value throws
            // NumberFormatException, which is wrapped as code 1001.
            Long branchOfficeID = new Long(filterTypeValStr);
            String domainNBName = (String)filterRow.get("DOMAIN_NETBIOS_NAME");

            // The parameter is reassigned, so the caller's list is left as it was and the returned
            // list comes from SoMUtil.
            resourceIds = SoMUtil.getInstance().getBranchComputerResourceIDs(branchOfficeID, domainNBName, targetType, criteria);
        }
        catch (Exception ex)
        {
            throw new SyMException(1001, ex);
        }
        return resourceIds;
    }
    
    /**
     * Deletes history per configuration, one delete call for each configuration id of the
     * collection; a collection with no configurations deletes nothing.
     */
    private static void removeHistoryEntries(Long collectionId) throws SyMException
    {
        try
        {
            List cfgDataIds = ConfigUtil.getConfigurationIds(collectionId);
            logger.log(Level.INFO, "Going to remove history rows for the collection: "+collectionId+" configuration ids: "+cfgDataIds);
            int size = cfgDataIds.size();
            for(int s=0; s<size; s++){
                Long cfgDataId = (Long)cfgDataIds.get(s);
                Column col = Column.getColumn("AppliedConfigHistory", "CONFIG_DATA_ID");
                Criteria criteria = new Criteria(col, cfgDataId, QueryConstants.EQUAL);
                DataAccess.delete(criteria);
            }
        }
        catch (Exception ex)
        {
            throw new SyMException(1001, ex);
        }        
    }

    /**
     * Keeps only the ids that SoMUtil finds as managed computers. A null list throws on toArray
     * and is reported as code 1001.
     */
    public static List filterResourceIdsWithManagedComputers(List resourceIds) throws SyMException
    {
        try
        {
            Column resIdCol = Column.getColumn("ManagedComputer", "RESOURCE_ID");
            Criteria criteria = new Criteria(resIdCol, resourceIds.toArray(), QueryConstants.IN);
            resourceIds = SoMUtil.getInstance().getManagedComputerResourceIDs(criteria);
        }
        catch (Exception ex)
        {
            throw new SyMException(1001, ex);
        }
        return resourceIds;
    }
    
    
    /**
     * Entry point for target resolution. It concatenates the ids each category yields and turns
     * any failure into SyMException 1002 carrying the original message.
     */
    public static List getTargetResourceIdList(DataObject filterDO, Integer targetType, Long customerID) throws SyMException
    {
        List resourceIdList = new ArrayList();
        try
        {
            // Only category 100 is resolved. Since the loop appends, adding a category would add
            // its ids after these, and an id found in both would appear twice.
            int categories[] = { 100 };
            int catLength = categories.length;
            for(int s=0; s<catLength; s++)
            {
                List includeList = getTargetsForCategory(filterDO, categories[s], targetType, customerID);
                resourceIdList.addAll(includeList);
            }
            logger.log(Level.FINEST, "getTargetResourceIdList : resourceIdList : "+resourceIdList);
        }
        catch (Exception ex)
        {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resourceIdList;
    }
    
    /**
     * Goes through every component of one category and collects four lists: included and excluded
     * GUIDs, and included and excluded resource ids. It then subtracts the exclusions, turns the
     * GUIDs into resource ids and applies the branch label.
     */
    private static List getTargetsForCategory(DataObject filterDO, int filterCategory, int targetType, Long customerID) throws Exception
    {
        List targetRIdList = new ArrayList();
        try
        {
            Row filterRow = filterDO.getRow("Filter");
            Integer envType = (Integer)filterRow.get("FILTER_TYPE");
            
            String domainNBName = (String)filterRow.get("DOMAIN_NETBIOS_NAME");
            String branchLabel = (String)filterRow.get("BRANCH_LABEL");
            
            // Resolved once per call; only the DNS-based computer lookup in
            // getGUIDListForFilterCompExpr uses it.
            String adDomainName = SoMUtil.getInstance().getADDomainName(domainNBName);

            Column catCol = Column.getColumn("FilterComponentExpr", "FILTER_CATEGORY_ID");
            Criteria catCri = new Criteria(catCol, filterCategory, QueryConstants.EQUAL);
            // Only components whose FILTER_CATEGORY_ID equals filterCategory are visited.
            Iterator fcExprRows = filterDO.getRows("FilterComponentExpr", catCri);
            
            List incGuidList = new ArrayList();
            List excGuidList = new ArrayList();
            List incRIDList = new ArrayList();
            List excRIDList = new ArrayList();
            
            // The checks below are tried in order and each match ends with continue, so a
            // component is handled by the first branch it fits; a class that fits none adds
            // nothing.
            while(fcExprRows.hasNext())
            {
                Row fcExprRow = (Row)fcExprRows.next();
                // Parameters are gathered for every component, but only the GUID path reads them.
                Properties fcparams = getFilterComponentParams(filterDO, (Long)fcExprRow.get("FILTER_COMP_EXPR_ID"));
                boolean isExclude = ((Boolean)fcExprRow.get("IS_EXCLUDE")).booleanValue();
                int filterClass = ((Integer)fcExprRow.get("FILTER_CLASS_ID")).intValue();
                String filterValue = (String)fcExprRow.get("FILTER_COMP_VALUE");

                // This test comes first, so with filter type 1 or 5 class 7 always takes the GUID
                // path and never reaches the name lookup below.
                if((envType.intValue() == 1 || envType.intValue() == 5) && isADFilterClass(filterClass))
                {
                    //for AD filter type; we need to consider GUIDs. 
                    List guidIdList = getGUIDListForFilterCompExpr(domainNBName, fcExprRow, fcparams, targetType, adDomainName);

                    if(isExclude)
                    {
                        excGuidList.addAll(guidIdList);
                    }
                    else
                    {
                        incGuidList.addAll(guidIdList);
                    }
                    continue;
                }

                // Workgroup members are found by querying the Resource table directly; the
                // directory is not queried.
                if(filterClass == 51)//workgroup filter
                {
                    List resIdList = getResourceIdListForWGFilterCompExpr(domainNBName, fcExprRow, targetType, customerID);

                    if(isExclude)
                    {
                        excRIDList.addAll(resIdList);
                    }
                    else
                    {
                        incRIDList.addAll(resIdList);
                    }
                    continue;
                }

                // Reached by class 9 with any listed filter type, and by class 7 only with types
                // 2, 3, 4 or 6, because types 1 and 5 already took the GUID path.
                if((filterClass == 9 || filterClass == 7) &&
                    (envType.intValue() == 1 || envType.intValue() == 5 ||
                        envType.intValue() == 2 || envType.intValue() == 6 ||
                        envType.intValue() == 3 || envType.intValue() == 4)
                   )
                {
                    List resIdList = getResourceIdListForFilterCompExpr(domainNBName, fcExprRow, targetType, customerID);

                    if(isExclude)
                    {
                        excRIDList.addAll(resIdList);
                    }
                    else
                    {
                        incRIDList.addAll(resIdList);
                    }
                    continue;
                }
                
                if(filterClass == 16)//specific custom group filter
                {
                    // filterValue holds the group's name, which is looked up inside domainNBName.
                    List resIdList = getMemberResourceIdList(domainNBName, filterValue);

                    if(isExclude)
                    {
                        excRIDList.addAll(resIdList);
                    }
                    else
                    {
                        incRIDList.addAll(resIdList);
                    }
                    continue;
                }
                if(filterClass == 25){//criteria filter
                    // The criteria group's members come from CriteriaCustomGroupUtil, scoped by
                    // customer and domain.
                    List resIdList = CriteriaCustomGroupUtil.getInstance().getConfigCriteriaResourceList(customerID, domainNBName, filterValue);
                    if(isExclude)
                    {
                        excRIDList.addAll(resIdList);
                    }
                    else
                    {
                        incRIDList.addAll(resIdList);
                    }
                    continue;
                }
                
                if(filterClass == 17 || filterClass == 52)//branch office filter
                {
                    // For class 17, filterValue is turned into a branch office id through
                    // BranchOfficeUtil before the lookup; for class 52 it is used as the id
                    // directly.
                    if(filterClass == 17)
                    {
                        filterValue = BranchOfficeUtil.getBranchOfficeID(filterValue, customerID).toString();
                    }
                    List resIdList = getBranchMemberResourceIdList(domainNBName, filterValue, targetType);

                    if(isExclude)
                    {
                        excRIDList.addAll(resIdList);
                    }
                    else
                    {
                        incRIDList.addAll(resIdList);
                    }
                    continue;
                }
                
                if(filterClass == 8)//IP address filter
                {
                    // A single address is passed as both range ends, which makes the range method
                    // query just that one value.
                    List resIdList = getComputerResourceIdsForIPRange(domainNBName, filterValue, filterValue);

                    if(isExclude)
                    {
                        excRIDList.addAll(resIdList);
                    }
                    else
                    {
                        incRIDList.addAll(resIdList);
                    }
                    continue;
                }
                if(filterClass == 18)//IP range filter
                {
                    // The value must look like "start-end"; without a dash, ipRangeArr[1] throws
                    // ArrayIndexOutOfBoundsException, which propagates to getTargetResourceIdList.
                    String[] ipRangeArr = filterValue.split("-");
                    List resIdList = getComputerResourceIdsForIPRange(domainNBName, ipRangeArr[0], ipRangeArr[1]);

                    if(isExclude)
                    {
                        excRIDList.addAll(resIdList);
                    }
                    else
                    {
                        incRIDList.addAll(resIdList);
                    }
                    continue;
                }  
            }
            logger.log(Level.FINEST, "getTargetsForCategory : incGuidList : {0}", incGuidList);
            logger.log(Level.FINEST, "getTargetsForCategory : excGuidList : {0}", excGuidList);
            logger.log(Level.FINEST, "getTargetsForCategory : incRIDList : {0}", incRIDList);

            //now we have includeGUIDList and excludeGUIDList
            //now include exclude filtering needs to be applied.
            incGuidList = removeSubList(incGuidList, excGuidList);
            //now this guid list is converted to rid list.
            targetRIdList = getResourceIdsForGUIDs(incGuidList, domainNBName, targetType, customerID);
            // Ids from resolved GUIDs come first and the directly found ids follow. Example:
            // include GUIDs [gA, gB], exclude [gB], gA maps to 10, include ids [10, 12], exclude
            // ids [10]. That gives [10] then [10, 10, 12] and, after the step below, [12].
            // Excluded ids therefore also cancel GUID-derived ids, while excluded GUIDs cancel
            // only GUIDs.
            targetRIdList.addAll(incRIDList);

            // removeSubList drops every equal element for each excluded id. A resource id added
            // twice by two include components and excluded once is removed from the result.
            targetRIdList = removeSubList(targetRIdList, excRIDList);
            
            // A null or blank label leaves the list as it is; any other label keeps only members
            // of branches with that label.
            if(branchLabel!=null && !branchLabel.trim().equalsIgnoreCase("")){
                targetRIdList = filterResourceIdsForGivenBrancLabel(branchLabel, targetRIdList);
            }
            
            logger.log(Level.FINEST, "getTargetsForCategory : targetRIdList : {0}", targetRIdList);
        }
        catch (Exception ex)
        {
            // Rethrown unchanged; getTargetResourceIdList wraps it.
            throw ex;
        }
        return targetRIdList;
    }
    
    /**
     * Returns the ids of resources in domainNBName that have an IP_ADDRESS in the range built from
     * startIP and endIP.
     */
    private static List getComputerResourceIdsForIPRange(String domainNBName, String startIP, String endIP) throws Exception
    {
        List resIdList = new ArrayList();
        try
        {                
            logger.log(Level.INFO, "getComputerResourceIdsForIPRange() invoked with domain: "+domainNBName+" StartIP: "+startIP+" EndIP: "+endIP);
            String baseTableName = "Resource";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            query.addJoin(new Join(baseTableName, "ResourceIPRel",  new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            
            String[] ipArray = null;
            // Equal ends skip range building and query that single value; the comparison ignores
            // case.
            if(startIP.equalsIgnoreCase(endIP)){
                ipArray = new String[1];
                ipArray[0] = startIP;
            }
            else{
                ipArray = getIPArray(startIP, endIP);
            }
            
            // getIPArray returns null when it cannot parse the addresses, and the result is then
            // an empty list, not an error.
            if(ipArray==null){
                logger.log(Level.WARNING, "IP List is empty. Returning empty list for given range - startIP: "+startIP+ " endIP: "+endIP);
                return resIdList;
            }
            
            Column ipCol = Column.getColumn("ResourceIPRel", "IP_ADDRESS");
            Criteria criteria = new Criteria(ipCol, ipArray, QueryConstants.IN, false);
            
            Column dnNameCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
            Criteria dnNameCri = new Criteria(dnNameCol, domainNBName, QueryConstants.EQUAL, false);
            
            criteria = criteria.and(dnNameCri);            
            query.setCriteria(criteria);
            
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            
            if(!resultDO.isEmpty()){
                Iterator iprows = resultDO.getRows("ResourceIPRel");
                while(iprows.hasNext()){
                    Row resToIpRow = (Row)iprows.next();
                    // Ids are taken from ResourceIPRel rows, so a resource with two matching
                    // addresses appears twice.
                    resIdList.add(resToIpRow.get("RESOURCE_ID"));
                }
            }
        }
        catch (Exception ex)
        {
            // Wraps any failure as code 1002 with the original message.
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resIdList;
    }
    
    /**
     * Lists every address between the last octets of the two ends, inclusive, using startIP's
     * prefix for all of them; endIP's prefix is ignored. Example: last octets 20 and 18 are
     * swapped and give prefix.18, prefix.19 and prefix.20.
     */
    private static String[] getIPArray(String startIP, String endIP)
    {
        String[] ipArray = null;
        List ipList = new ArrayList();
        try
        {
            // An address with no dot makes lastIndexOf return -1 and substring throw, and a
            // non-numeric octet makes parseInt throw; both cases end in the catch below.
            String networkStr = startIP.substring(0, startIP.lastIndexOf("."));
            
            String startRangeStr = startIP.substring(startIP.lastIndexOf(".") + 1);
            int startRange = Integer.parseInt(startRangeStr);
            
            String endRangeStr = endIP.substring(endIP.lastIndexOf(".") + 1);
            int endRange = Integer.parseInt(endRangeStr);

            if(startRange > endRange){
                int temp = startRange;
                startRange = endRange;
                endRange = temp;
            }
            for(int i = startRange; i <= endRange; i++){
                ipList.add(networkStr + "." + i);
            }
            int ipsize = ipList.size();
            ipArray = new String[ipsize];
            for(int s = 0; s < ipsize; s++){
                ipArray[s] = (String)ipList.get(s);
            }
        }
        catch (Exception ex)
        {
            // On any failure the method logs and returns null, never a partial array.
            logger.log(Level.WARNING, "Caught exception while find the IP list for given IP range. StartIP: "+startIP+ " endIP: "+endIP, ex);
        }
        return ipArray;
    }

    /**
     * Finds the custom group Resource row by name and domain, joins it to its member relations and
     * returns every MEMBER_RESOURCE_ID, with no filter on resource type.
     */
    private static List getMemberResourceIdList(String domainNBName, String groupName) throws Exception
    {
        List resIdList = new ArrayList();
        try
        {
            String baseTableName = "Resource";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            query.addJoin(new Join(baseTableName, "CustomGroup",  new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CustomGroup", "CustomGroupMemberRel",  new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));

            Column nameCol = Column.getColumn("Resource", "NAME");
            Criteria criteria = new Criteria(nameCol, groupName, QueryConstants.EQUAL, false);

            Column dnNameCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
            Criteria dnNameCri = new Criteria(dnNameCol, domainNBName, QueryConstants.EQUAL, false);

            criteria = criteria.and(dnNameCri);
            query.setCriteria(criteria);

            DataObject resultDO = SyMUtil.getPersistence().get(query);
            if(!resultDO.isEmpty())
            {
                Iterator memberRows = resultDO.getRows("CustomGroupMemberRel");
                while(memberRows.hasNext())
                {
                    Row memRow = (Row)memberRows.next();
                    // Members of several groups sharing the name and domain are all returned, and
                    // duplicates are kept.
                    resIdList.add(memRow.get("MEMBER_RESOURCE_ID"));
                }
            }
        }
        catch (Exception ex)
        {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resIdList;
    }
    /**
     * Returns the ids of resources of the given type and domain that BranchMemberResourceRel lists
     * under the given branch office.
     */
    private static List getBranchMemberResourceIdList(String domainNBName, String branchId, int targetType) throws Exception
    {
        List resIdList = new ArrayList();
        logger.log(Level.INFO, "getBranchMemberResourceIdList() invoked with domainName: "+domainNBName+" branchId: "+branchId+" targetType: "+targetType);
        try
        {
            String baseTableName = "BranchMemberResourceRel";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            
            query.addJoin(new Join(baseTableName, "BranchOfficeDetails",  new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join(baseTableName, "Resource",  new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            
            // branchId is passed as the string the caller built, either the looked-up id's
            // toString or the raw filter value.
            Criteria bnameCri = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL, false);
            Criteria dnNameCri = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainNBName, QueryConstants.EQUAL, false);  
            Criteria resTypeCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(targetType), QueryConstants.EQUAL);  
            
            bnameCri = bnameCri.and(dnNameCri);            
            bnameCri = bnameCri.and(resTypeCri);
            query.setCriteria(bnameCri);
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            logger.log(Level.FINEST, "Branch member details retrieved: {0}", new Object[]{resultDO});
            if(!resultDO.isEmpty())
            {
                Iterator memberRows = resultDO.getRows("BranchMemberResourceRel");
                while(memberRows.hasNext())
                {
                    Row memRow = (Row)memberRows.next();
                    // Ids come from BranchMemberResourceRel rows, one per matching relation row.
                    resIdList.add(memRow.get("RESOURCE_ID"));
                }
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Caught exception in getBranchMemberResourceIdList() while retrieving branch member details with domainName: "+domainNBName+" branchName: "+branchId+" targetType: "+targetType);
            // Logs with context and then wraps as code 1002.
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resIdList;
    }

    /**
     * True only for classes 1, 2, 3, 4 and 7; getTargetsForCategory uses it, together with the
     * filter type, to pick the GUID path.
     */
    private static boolean isADFilterClass(int filterClass)
    {
        boolean isADFilter = false;
        
        switch(filterClass)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
                isADFilter = true;
                break;
            default:
                break;
        }
        return isADFilter;
    }
    
    /**
     * Builds a name-to-value map of the component's FilterComponentParams rows. Properties rejects
     * null keys and values, so a row with a null name or value throws NullPointerException, and a
     * repeated name keeps the last value read.
     */
    private static Properties getFilterComponentParams(DataObject filterDO, Long filterCompExprId) throws Exception
    {
        Properties props = new Properties();
        Column fcIdCol = Column.getColumn("FilterComponentParams", "FILTER_COMP_EXPR_ID");
        Criteria criteria = new Criteria(fcIdCol, filterCompExprId, QueryConstants.EQUAL, false);
        Iterator fparamRows = filterDO.getRows("FilterComponentParams", criteria);        
        while(fparamRows.hasNext())
        {
            Row fcrow = (Row)fparamRows.next();
            props.put(fcrow.get("FC_PARAM_NAME"), fcrow.get("FC_PARAM_VALUE"));
        }
        return props;
    }

    /**
     * Matches Resource.DOMAIN_NETBIOS_NAME against the component value, read as the workgroup
     * name, and not against domainNetBIOSName. It also filters on target type and customer, and
     * never creates rows.
     */
    private static List getResourceIdListForWGFilterCompExpr(String domainNetBIOSName, Row filterCompExprRow, int targetType, Long customerID) throws Exception
    {
        List resultList = new ArrayList();
        
        //check for already existing Resource row.
        Column domainNBCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
        Criteria criteria = new Criteria(domainNBCol, filterCompExprRow.get("FILTER_COMP_VALUE"), QueryConstants.EQUAL, false);  
        
        Column resTypeCol = Column.getColumn("Resource", "RESOURCE_TYPE");
        Criteria resTypeCri = new Criteria(resTypeCol, new Integer(targetType), QueryConstants.EQUAL);  
        criteria = criteria.and(resTypeCri);
        
        Column custIDCol = Column.getColumn("Resource", "CUSTOMER_ID");
        // customerID is compared by equality, so every returned resource belongs to that customer.
        Criteria custIDCri = new Criteria(custIDCol, customerID, QueryConstants.EQUAL);  
        criteria = criteria.and(custIDCri);
        
        DataObject resultDO = SyMUtil.getPersistence().get("Resource", criteria);
        logger.log(Level.INFO, "Result DO: "+resultDO+"\t for criteria: "+criteria);
        if(!resultDO.isEmpty())
        {
            Iterator resRows = resultDO.getRows("Resource");
            while(resRows.hasNext())
            {
                Row resRow = (Row)resRows.next();
                resultList.add(resRow.get("RESOURCE_ID"));
            }
        }
        
        return resultList;
    }
    
    /**
     * Resolves one named resource to its id. Type 1 only finds managed computers already in the
     * database, type 2 finds or creates the Resource row, and any other type gives an empty list.
     */
    private static List getResourceIdListForFilterCompExpr(String domainNetBIOSName, Row filterCompExprRow, int targetType, Long customerID) throws Exception
    {
        List resultList = new ArrayList();
        
        String resourceName = (String)filterCompExprRow.get("FILTER_COMP_VALUE");
        if(targetType == 1)
        {
            DataObject resultDO =  SoMUtil.getInstance().checkForManagedComputerInfoInDB(new Integer(targetType), resourceName, domainNetBIOSName, customerID);

            logger.log( Level.FINEST,
            "Result DO : {0} \t for domainNetBIOSName: {1}\t computerName: {2}\t targetType: {3}",
            new Object[]{resultDO, domainNetBIOSName, resourceName, targetType});
            
            // The SoMUtil result may be null, which is treated like an empty result.
            if(resultDO != null && !resultDO.isEmpty()){
                Iterator resRows = resultDO.getRows("Resource");
                while(resRows.hasNext())
                {
                    Row resRow = (Row)resRows.next();
                    resultList.add(resRow.get("RESOURCE_ID"));
                } 
            }
        }
        else if(targetType == 2)
        {
            DataObject resultDO = ResourceDataProvider.getResourceDetails(resourceName, domainNetBIOSName, targetType);
            // For type 2, an unknown name creates or updates a Resource row through
            // ResourceDataPopulator, so the caller always gets exactly one id back.
            if(resultDO.isEmpty())
            {
                //create Row
                Row resRow = ResourceDataPopulator.addOrUpdateResourceRow(resourceName, domainNetBIOSName, new Integer(targetType), customerID);
                resultList.add(resRow.get("RESOURCE_ID"));
            }
            else
            {
                // When rows exist, only the first Resource row's id is used.
                Row resRow = resultDO.getRow("Resource");
                resultList.add(resRow.get("RESOURCE_ID"));
            }
        }
        return resultList;        
    }

    /**
     * Turns one AD-type component into directory object GUIDs: members for class 4, one computer
     * for class 9, one object for class 7, and a container's contents for every other class.
     */
    private static List getGUIDListForFilterCompExpr(String domainNetBIOSName, Row filterCompExprRow, Properties fcparams, int targetType, String adDomainName) throws SyMException
    {
        List guidList = new ArrayList();
        try
        {
            Integer filterClass = (Integer)filterCompExprRow.get("FILTER_CLASS_ID");
            getResourceTypeForFilterClass(filterClass.intValue());

            String filterValue = (String)filterCompExprRow.get("FILTER_COMP_VALUE");
            logger.log(Level.INFO,"getGUIDListForFilterCompExpr  filterValue : {0} ", filterValue);
            if(filterClass.intValue() == 4)
            {
                //here filterValue is group name and by using ADBridge we need to retrieve members and their guids
                List members = ADAccessProvider.getInstance().getGroupMemberDetails(domainNetBIOSName, filterValue, targetType);
                int memSize = members.size();
                for(int k=0; k<memSize; k++)
                {
                    Row memRow = (Row)members.get(k);
                    guidList.add(memRow.get("GUID"));
                }
            }
            else if(filterClass.intValue() == 9)
            {
                logger.log(Level.INFO, "getGUIDListForFilterCompExpr : this is computer filter");
                List attribList = new ArrayList();
                attribList.add("objectGUID");
                Properties props = null;
                // Tries an exact DNS lookup first; an empty or "--" AD domain skips it. Example:
                // value PC and domain D give the DNS name PC.D.
                if((adDomainName != null) && !adDomainName.equals("") && !adDomainName.equals("--"))
                {
                    String dnsName = filterValue+"."+adDomainName;
                    props = ADAccessProvider.getInstance().getComputerByDNSName(domainNetBIOSName, dnsName, attribList);
                }
                // Falls back to a name lookup when there is no AD domain or the DNS lookup found
                // nothing.
                if(props == null)
                {
                    props = ADAccessProvider.getInstance().getThisADObjectByName(domainNetBIOSName, filterValue, 1, attribList);
                }
                logger.log(Level.INFO, "getGUIDListForFilterCompExpr : props : "+props);
                if(props != null)
                {
                    guidList.add(props.get("objectGUID"));
                }
                logger.log(Level.INFO, "getGUIDListForFilterCompExpr : guidList : "+guidList);
            }
            else if(filterClass.intValue() == 7)
            {
                List attribList = new ArrayList();
                attribList.add("objectGUID");
                // Only one object is expected; if the lookup returns null, props.get throws and
                // the catch reports code 1002.
                Properties props = ADAccessProvider.getInstance().getThisADObjectByName(domainNetBIOSName, filterValue, 2, attribList);
                guidList.add(props.get("objectGUID"));
            }
            else
            {
                // Any other class, including classes 1, 2 and 3 from isADFilterClass, lists the
                // objects of targetType inside the container whose GUID is in RESOURCE_GUID.
                String containerGUID = null;
                String excludeSubOUStr = null;
                Boolean isExcludeSubOU = Boolean.FALSE;
                if((fcparams!=null) )
                {
                    containerGUID = (String)fcparams.get("RESOURCE_GUID");
                    if(fcparams.get("EXCLUDE_SUB_OU") != null)
                    {
                        excludeSubOUStr = (String)fcparams.get("EXCLUDE_SUB_OU");
                        // Boolean.valueOf yields true only for "true" in any case; any other text
                        // includes sub-containers.
                        isExcludeSubOU = Boolean.valueOf(excludeSubOUStr);
                    }
                }
                List attribList = new ArrayList();
                attribList.add("objectGUID");
                List resultGUIDList = ADAccessProvider.getInstance().getADObjects(domainNetBIOSName, targetType, containerGUID, attribList, isExcludeSubOU.booleanValue());
                // A null directory result adds no GUIDs.
                if(resultGUIDList!=null){
                    int lsize = resultGUIDList.size();
                    for(int s=0; s<lsize; s++)
                    {
                        Properties props = (Properties)resultGUIDList.get(s);
                        guidList.add(props.get("objectGUID"));
                    }
                }
            }
        }
        catch (Exception ex)
        {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        logger.log(Level.FINEST,"getGUIDListForFilterCompExpr returning guidList : {0} ", guidList);
        return guidList;        
    }
    
    /**
     * Maps each GUID to a resource id in list order, reusing stored rows and otherwise importing
     * the object from the directory into Resource tables. customerID is a primitive long, so a
     * null Long passed by the caller throws NullPointerException.
     */
    private static List getResourceIdsForGUIDs(List guidList, String domainNBName, int resourceType, long customerID) throws SyMException
    {
        List ridList = new ArrayList();
        try
        {
            int size = guidList.size();
            for(int s=0; s<size; s++)
            {
                String guid = (String)guidList.get(s);
                // The database is checked first, so the directory is queried only for GUIDs not
                // yet stored in the domain.
                Long resId = getResIdFromDBForGUID(guid, domainNBName);
                if(resId == null)
                {
                    Properties resProps = ADAccessProvider.getInstance().getThisADObjectByGUID(domainNBName, guid, resourceType, null);
                    List resList = new ArrayList();
                    resList.add(resProps);
                    
                    ADObjectsConvertor obj = new ADObjectsConvertor();
                    List lisADObjects = obj.convertToListOfRows(domainNBName, resourceType, resList);
                    // Only one object is converted, so the first element of the converter's result
                    // holds its list of rows.
                    resList = (List)lisADObjects.get(0);
                    
                    //overwrite customerID provided by the ADBridge
                    for(int i=0; i<resList.size(); i++)
                    {
                        // The Resource row gets CUSTOMER_ID set to the given customer and is moved
                        // to the end of the list.
                        Row resRow = (Row)resList.get(i);
                        if(resRow.getTableName().equals("Resource"))
                        {
                            resRow.set("CUSTOMER_ID", new Long(customerID));
                            resList.remove(i);
                            resList.add(resRow);
                        }
                    }

                    // For type 2, only the Resource and ADResource rows are kept, in that order.
                    if(resourceType == 2)
                    {
                        List rList = new ArrayList();
                        Row resRow =  DBUtil.getRowForTable(resList, "Resource");
                        if(resRow != null)
                            rList.add(resRow);
                        Row adResRow =  DBUtil.getRowForTable(resList, "ADResource");
                        if(adResRow != null)
                            rList.add(adResRow);
                        resList = rList;
                    }

                    DataObject resultDO = ResourceDataPopulator.addOrUpdateResource(resList, resourceType);

                    // The id comes from the row that addOrUpdateResource stored.
                    resId = (Long)resultDO.getFirstValue("Resource", "RESOURCE_ID");
                }                
                // Every GUID adds one id, so duplicate GUIDs give duplicate ids.
                ridList.add(resId);    
            }
        }
        catch (Exception ex)
        {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return ridList;
    }
    
    /**
     * Returns the RESOURCE_ID of the first Resource row joined to an ADResource with this GUID in
     * this domain, or null if there is none.
     */
    private static Long getResIdFromDBForGUID(String guid, String domainName) throws Exception
    {
        Long resId = null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ADResource",  new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Column resDnNameCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
        Criteria criteria = new Criteria(resDnNameCol, domainName, QueryConstants.EQUAL, false);
        
        Column guidCol = Column.getColumn("ADResource", "GUID");
        Criteria guidCri = new Criteria(guidCol, guid, QueryConstants.EQUAL, false);

        criteria = criteria.and(guidCri);
        query.setCriteria(criteria);
        
        query.addSelectColumn(Column.getColumn(null, "*"));
        
        DataObject resultDO = null;
        try 
        {
            resultDO = SyMUtil.getPersistence().get(query);
            if(!resultDO.isEmpty())
            {
                resId = (Long)resultDO.getFirstValue("Resource", "RESOURCE_ID");
            }
        }
        catch(DataAccessException ex)
        {
            // Only DataAccessException is logged and wrapped here; other exceptions reach the
            // caller as they are.
            logger.log(Level.WARNING, "Caught exception while retrieving GUID details from DB for given GUID: "+guid+"   domainName: "+domainName, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resId;
    }
    
    /**
     * Mutates and returns sourceList, and removes every occurrence of each entry of subList. For
     * example, [1, 1, 2] minus [1] gives [2].
     */
    private static List removeSubList(List sourceList, List subList) throws Exception
    {
        sourceList.removeAll(subList);
        return sourceList;        
    }

    /**
     * Maps filter classes to resource types: 1 to 5, 3 to 6, 4 to 7, 7 to 2 and 9 to 1, with 111
     * for anything else. For example, class 4 gives 7.
     */
    private static int getResourceTypeForFilterClass(int filterClass)
    {
        int resourceType = 111;
        switch(filterClass)
        {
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
            default:
                break;
        }
        return resourceType;
    }

    /**
     * Refreshes the summary of each configuration of the collection in turn. Errors are not
     * wrapped here, so the first failing configuration stops the rest.
     */
    public static void updateCollectionTargetSummary(Long collectionId) throws SyMException
    {
        List configIds = ConfigUtil.getConfigurationIds(collectionId);
        int size = configIds.size();
        for(int s=0; s<size; s++)
        {
            Long configDataId = (Long)configIds.get(s);
            updateConfigTargetSummary(configDataId);
        }
    }

    /**
     * Upserts one TargetStatusSummary row per configuration from freshly computed counts.
     */
    public static void updateConfigTargetSummary(Long configDataId) throws SyMException
    {
        try
        {
            // All six counts are read before the summary row is fetched. Applied counts for status
            // 6, 7 and 8 fill SUCCESS_TARGET, FAILURE_TARGET and UNMATCHED_TARGET.
            int totalTgt = StatusUtil.getTargetResourcesCount(configDataId);
            int successTgt = StatusUtil.getAppliedResourcesCount(configDataId, new Integer(6));
            int failureTgt = StatusUtil.getAppliedResourcesCount(configDataId, new Integer(7));
            int unmatchedTgt = StatusUtil.getAppliedResourcesCount(configDataId, new Integer(8));
            int inactiveTgt = StatusUtil.getInactiveResourcesCount(configDataId);
            int pendingTgt = StatusUtil.getPendingResourcesCount(configDataId);

            String targetTblName = "TargetStatusSummary";
            Column col = Column.getColumn(targetTblName, "CONFIG_DATA_ID");
            Criteria criteria = new Criteria(col, configDataId, QueryConstants.EQUAL);
            DataObject configTargetDO = SyMUtil.getPersistence().get(targetTblName, criteria);
            // An existing row is overwritten in place; only the first row matching the
            // configuration id is updated.
            if(!configTargetDO.isEmpty())
            {
                Row configTargetRow = configTargetDO.getFirstRow(targetTblName);
                configTargetRow.set("TOTAL_TARGET", new Integer(totalTgt));
                configTargetRow.set("SUCCESS_TARGET", new Integer(successTgt));
                configTargetRow.set("FAILURE_TARGET", new Integer(failureTgt));
                configTargetRow.set("UNMATCHED_TARGET", new Integer(unmatchedTgt));
                configTargetRow.set("INACTIVE_TARGET", new Integer(inactiveTgt));
                configTargetRow.set("PENDING_TARGET", new Integer(pendingTgt));
                
                configTargetDO.updateRow(configTargetRow);
                SyMUtil.getPersistence().update(configTargetDO);
            }
            else
            {
                // With no row yet, a new one keyed by CONFIG_DATA_ID is inserted.
                configTargetDO = SyMUtil.getPersistence().constructDataObject();
                
                Row configTargetRow = new Row(targetTblName);
                configTargetRow.set("CONFIG_DATA_ID", configDataId);
                configTargetRow.set("TOTAL_TARGET", new Integer(totalTgt));
                configTargetRow.set("SUCCESS_TARGET", new Integer(successTgt));
                configTargetRow.set("FAILURE_TARGET", new Integer(failureTgt));
                configTargetRow.set("UNMATCHED_TARGET", new Integer(unmatchedTgt));
                configTargetRow.set("INACTIVE_TARGET", new Integer(inactiveTgt));
                configTargetRow.set("PENDING_TARGET", new Integer(pendingTgt));
                
                configTargetDO.addRow(configTargetRow);
                SyMUtil.getPersistence().add(configTargetDO);
            }
        }
        catch (Exception ex)
        {
            String errMsg = "Caught exception while updating target summary for config data id: "+configDataId;
            // Failures are rethrown as code 1001 with the configuration id in the message.
            throw new SyMException(1001, errMsg, ex);
        }
    }
        /**
     * this method filters the resource id list
     * and constructs new resource id list based on the provided branch label
     * @param branchLabel
     * @param resourceIds
     * @return 
     */
    private static List filterResourceIdsForGivenBrancLabel(String branchLabel, List resourceIds) 
    {
        // A null or empty input returns a new empty list, not the caller's list.
        List resultList=new ArrayList();
        if(resourceIds==null || resourceIds.isEmpty()){
            return resultList;
        
        }
        logger.log(Level.INFO, "filterResourceIdsForGivenBrancLabel() invoked with branchLabel: "+branchLabel+" & ResourceIds count: "+resourceIds.size());
        try {
            SelectQuery query =new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
            query.addJoin(new Join("BranchMemberResourceRel", "BranchToDomainRel",  new String[]{"BRANCH_OFFICE_ID"},
                    new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            
            // Selects the members of every branch whose BRANCH_LABEL equals the label, whatever
            // the domain.
            Criteria dnNameCri=new Criteria(Column.getColumn("BranchToDomainRel", "BRANCH_LABEL"), branchLabel,QueryConstants.EQUAL,false);
            query.setCriteria(dnNameCri);
            DataObject resultDO=SyMUtil.getPersistence().get(query);
            logger.log(Level.FINEST, "Branch member details retrieved: {0}", new Object[]{resultDO});
            if(!resultDO.isEmpty()){
                
                Iterator memberRows = resultDO.getRows("BranchMemberResourceRel");
                while(memberRows.hasNext())
                {   
                    Row memRow = (Row)memberRows.next();
                    resultList.add(memRow.get("RESOURCE_ID"));                            
                }
            }else{
                logger.log(Level.INFO,"No resourceIds fall on this RO");
            }
            
            // retainAll changes the caller's list. Example: input [5, 6, 7] and members [6, 9]
            // leave [6]; if no branch matches, the list becomes empty.
            resourceIds.retainAll(resultList);           
        } catch (Exception ex) {
           // On failure the exception is only logged. Since retainAll is the last step in the try,
           // the list comes back unchanged.
           logger.log(Level.WARNING, "Caught exception in filterResourceIdsForGivenBrancLabel() while retrieving branch member details with branchLabel: "+branchLabel);
           logger.log(Level.WARNING, "Exception:: {0} ",ex);
        }  
        logger.log(Level.INFO, "Return filterResourceIdsForGivenBrancLabel() ResourceIds count: "+resourceIds.size()); 
        return resourceIds;
    }

    /**
     * Returns the ids from resourceList whose Computer row matches the platform and, for some
     * Linux configurations, the OS flavor. The result follows the order of the Computer rows read,
     * not the input order.
     */
    public static List getTargetResourceListForPlatForm(List resourceList, int platform, int configId) throws DataAccessException, QueryConstructionException
    {
        List resourceListForPlatForm = new ArrayList();
        Object[] resList= resourceList.toArray();
        SelectQuery query = new SelectQueryImpl(Table.getTable("Computer"));
        query.addSelectColumn(Column.getColumn(null, "*"));
        Criteria criteria = new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resList, QueryConstants.IN);
        Criteria criteria1 = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), new Integer(platform),QueryConstants.EQUAL); 
        // Platform 1 also accepts OS_PLATFORM 0, so the platform test becomes "1 or 0".
        if(platform==1)                                    { criteria1=criteria1.or(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), new Integer(0), QueryConstants.EQUAL)); }
        // For platform 3, OSFamily is left-joined. Only the listed configuration ids add a flavor
        // restriction; any other configuration id keeps the plain platform test.
        if(platform==3){   query.addJoin(new Join("Computer", "OSFamily", new String[] {"OSFAMILY_ID"},
                                 new String[] {"OSFAMILY_ID"}, Join.LEFT_JOIN));
         if(configId==ConfigConstants.LINUX_INSTALLER)        { Criteria osFlavorCrit=new   Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"),PatchConstants.LINUX_FLAVORS_SD,QueryConstants.IN);
                                                 criteria1=criteria1.and(osFlavorCrit);       }
         else if(configId==ConfigConstants.LINUX_PATCH_INSTALL             ||  configId==ConfigConstants.AUTO_LINUX_PATCH_DEPLOY                 || configId==ConfigConstants.TESTGROUP_DEPLOY_LINUX){  
                                                 Criteria osFlavorCrit=new   Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"),PatchConstants.LINUX_FLAVORS,QueryConstants.IN);
                                                 criteria1=criteria1.and(osFlavorCrit);       }
        }
       // The final condition is "id in list" and the platform condition, with the OR for platform
       // 0 grouped inside the platform part.
       query.setCriteria(criteria.and(criteria1));
       DataObject compDO = SyMUtil.getPersistence().get(query);
       Iterator it = compDO.getRows("Computer");
       while(it.hasNext())
       {
          Row compRow = (Row)it.next(); 
          resourceListForPlatForm.add(compRow.get("RESOURCE_ID"));
       }
       return resourceListForPlatForm;
        
    }
}
