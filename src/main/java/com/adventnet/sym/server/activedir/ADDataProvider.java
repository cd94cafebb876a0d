/*
 * Static query helpers that read Active Directory data from the Resource and AD tables and return
 * DataObjects, rows, lists or counts. Each method builds a SelectQuery joined on RESOURCE_ID and
 * runs it through SyMUtil's persistence layer; getComputerCount alone uses a raw RelationalAPI
 * connection. getADObjects is the shared lookup: getBasicQuery joins Resource to ADResource,
 * getCompleteQuery adds joins for a category, and getCriteria together with getChildren builds the
 * filter. The GPO helpers build on it: getEnforcedContainersForGPO recurses down through child
 * OUs, and getInheritedGPOsForContainer walks up through parents. updateDaysToExp calls
 * getDaysToPWDExpiry for each stored password row and writes the results back.
 */
package com.adventnet.sym.server.activedir;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class ADDataProvider
{
    /**
     * Shared by every method; sourceClass and each method's sourceMethod string are passed with it
     * to SyMLogger as labels.
     */
    private static Logger logger = SyMLogger.getADLogger();
    private static String sourceClass = "ADDataProvider";

    /**
     * Every member is static, so the class is never instantiated.
     */
    private ADDataProvider() {
    }
    /**
     * Values 1, 2, 4, 6, 8 and 10 are categories passed to getADObjects and switched on in
     * getCompleteQuery. The other values select a filter column in getCriteria. Case labels in
     * getCriteria must stay distinct, so a new constant needs an unused number.
     */
    public final static int  AD_DC = 1;
    public final static int  SUBNETS_FOR_SITE = 2;
    public final static int  DC_SITE_REL_CRIT = 3;
    public final static int  CHILDREN = 4;
    public final static int  CHILDREN_CRIT = 5;
    public final static int  PARENT = 6;
    public final static int  PARENT_CRIT = 7;
    public final static int  GROUPS_FOR_MEMBER = 8;
    public final static int  GROUPS_FOR_MEMBER_CRIT = 9;
    public final static int  GROUP_MEMBER = 10;
    public final static int  GROUP_MEMBER_CRIT = 11;
    public final static int  CONTAINER_REL_CRIT = 12;
    public final static int  GROUP_REL_CRIT = 13;
    public final static int  RESOURCE_TYPE_CRIT = 14;
    public final static int  SUBNETS_FOR_SITE_CRIT = 15;

    /**
     * Counts distinct ADComputer resources. It filters by domain NetBIOS name and OS name when
     * they are given, and always restricts to the caller's mapped computers unless the caller
     * holds the All_Managed_Computer role. Query or SQL failures are logged and give 0 rather than
     * an exception.
     */
    public static int getComputerCount(String domainName, String osName) throws SyMException {
        String sourceMethod = "getComputerCount";
        int recordCount = 0;
        String baseTableName = "ADComputer";
        SelectQuery query = new SelectQueryImpl(Table.getTable("ADComputer"));
        Criteria criteria = null;

        // The join to Resource is added only when a domain filter is needed, because
        // DOMAIN_NETBIOS_NAME lives on Resource. A null or empty domainName counts across all
        // domains.
        if (domainName != null && !domainName.equals("")) {
            query.addJoin(new Join(baseTableName, "Resource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            Column col = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
            criteria = new Criteria(col, domainName , QueryConstants.EQUAL);
        }
        if (osName != null) {
            Column osCol = Column.getColumn("ADComputer", "OS_NAME");
            Criteria crit = null;
            // The values "-" and "--" are matched exactly as given. Any other value is wrapped for
            // a contains match, so "Windows" becomes "*Windows*". A null osName adds no OS filter.
            if (osName.equals("-") || osName.equals("--")) {
                crit = new Criteria(osCol, osName, QueryConstants.LIKE, false);
            } else {
                crit = new Criteria(osCol, "*" + osName + "*", QueryConstants.LIKE, false);
            }

            if (crit != null) {
                if (criteria != null) {
                    criteria = criteria.and(crit);
                } else {
                    criteria = crit;
                }
            }
        }
        
        //to get the computers to which the user is mapped to
        Long loginID = DCCoreUserHandler.getLoginId();
        // The login ID comes from the current user's context. A user without the role gets an
        // inner join to UserResourceMapping filtered by their LOGIN_ID, so computers that are not
        // mapped to them drop out of the count.
        boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
        if (!isAdmin) {
            query.addJoin(new Join("ADComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria userCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
            if (criteria != null) {
                criteria = criteria.and(userCriteria);
            } else {
                criteria = userCriteria;
            }
        }

        // With no domain, no OS filter and an admin user, criteria stays null and every ADComputer
        // row is counted.
        if (criteria != null) {
            query.setCriteria(criteria);
        }
        // COUNT over DISTINCT RESOURCE_ID means a computer reached through several joined rows
        // still counts once.
        Column selCol = new Column("ADComputer", "RESOURCE_ID");
        selCol = selCol.distinct();
        selCol = selCol.count();
        query.addSelectColumn(selCol);

        RelationalAPI relapi = RelationalAPI.getInstance();
        DataSet ds = null;
        Connection conn = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            // The aggregate yields one row. A null value leaves recordCount at 0, and the value is
            // cast to Integer.
            while(ds.next()){
                Object value = ds.getValue(1);
                if (value != null) {
                    recordCount = ((Integer)value).intValue();
                }
            }
            ds.close();
        }
        catch (QueryConstructionException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving AD computer count for given OS: " + osName, ex);
        }
        catch (SQLException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving AD computer count for given OS: " + osName, ex);
        } finally {
            try{
                if(conn != null){
                    conn.close();
                }
            }catch(Exception e){
                // Shouldnt occur: Do nothing
            }
        }
        return recordCount;
    }

    /**
     * Retrieves the current Primary DC for the given domain
     *
     * @param resourceID The resourceID of the domain
     * @return The current Primary DC
     */
    public static Row getPrimaryDC(Long resourceID) throws SyMException
    {
        // Loads the Resource, ADResource and ADDCRole rows for the given resource, then picks a
        // Resource row by ROLE.
        String sourceMethod = "getPrimaryDC";
        try {
            String baseTableName = "Resource";
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            query.addJoin(new Join(baseTableName, "ADResource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join(baseTableName, "ADDCRole", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            // Selecting every column of the joined tables puts rows of all three tables into the
            // DataObject, and the loop below reads ADDCRole from it.
            query.addSelectColumn(new Column(null, "*"));

            Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            query.setCriteria(criteria);
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            // An empty result skips the loop and falls through to return null.
            if (!resultDO.isEmpty()) {
                Iterator dcRoleRows = resultDO.getRows("ADDCRole");
                Row row, resRow;
                Integer role;
                while (dcRoleRows.hasNext()) {
                    row = (Row) dcRoleRows.next();
                    role = (Integer) row.get("ROLE");
                    // Only the first ADDCRole row whose ROLE is 2 is used. Its RESOURCE_ID locates
                    // the matching Resource row inside the same DataObject.
                    if (role.intValue() == 2) {
                        resRow = new Row(baseTableName);
                        resRow.set("RESOURCE_ID", row.get("RESOURCE_ID"));
                        // getRow with a template row finds the Resource row whose RESOURCE_ID
                        // equals the one set on the template.
                        resRow = resultDO.getRow(baseTableName, resRow);
                        return resRow;
                    }
                }//end of while
            }
        }
        catch (DataAccessException ex) {
           SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving primary domain controller.", ex);
           // Both a DataAccessException and any other exception are logged and wrapped as
           // SyMException code 1001.
           throw new SyMException(1001, ex);
        }
        catch (Exception ex) {
             SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving primary domain controller.", ex);
           throw new SyMException(1001, ex);
        }
        // Reached when no ADDCRole row has ROLE 2 or the result is empty.
        return null;
    }

    /**
     * Retrieves the primary group members for the given criteria
     *
     * @param domainName The NetBIOS name of the domain
     * @param groupTokenId The primary group id
     * @return The primary group members
     */
    public static DataObject getPrimaryGroupMembers(String domainName, Integer groupTokenId) throws SyMException {
        String sourceMethod = "getPrimaryGroupMembers";
        try {
            String baseTableName = "Resource";
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            query.addJoin(new Join(baseTableName, "ADResPrimaryGroupInfo", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            Column dnNameCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
            // Matches on the Resource domain name; the rows must also carry the given
            // PRIMARY_GROUP_ID from ADResPrimaryGroupInfo.
            Criteria dnNameCri = new Criteria(dnNameCol, domainName, QueryConstants.EQUAL, false);

            Column grpIdCol = Column.getColumn("ADResPrimaryGroupInfo", "PRIMARY_GROUP_ID");
            Criteria criteria = new Criteria(grpIdCol, groupTokenId, QueryConstants.EQUAL);
            // Both conditions must hold. The returned DataObject may be empty; the method does not
            // return null.
            criteria = criteria.and(dnNameCri);
            query.setCriteria(criteria);

            query.addSelectColumn(new Column(null, "*"));
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            return resultDO;
        }
        catch (DataAccessException ex) {
           SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving primary group member details from DB.", ex);
           throw new SyMException(1001, ex);
        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving primary group member details from DB.", ex);
           throw new SyMException(1001, ex);
        }
    }

    /**
     * Retrieves the containers or ou'sfor given gpo
     *
     * @param gpoResourceId The resourceID of the gpo
     * @return The ADContainers or ou's from AD
     */
    public static DataObject getADContainersForGPO(Long gpoResourceId, Criteria overRideCrit) throws SyMException
    {
        // The inner join through ADContainerGPOLink means only containers with at least one GPO
        // link appear. getContainersForGPO and getEnforcedContainersForGPO both call this.
        String sourceMethod = "getADContainersForGPO";
        try {
            String baseTableName = "Resource";
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));

            query.addJoin(new Join(baseTableName, "ADResource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join(baseTableName, "ADContainer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ADContainer", "ADContainerGPOLink", new String[] {"RESOURCE_ID"}, new String[] {"CONTAINER_RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(new Column(null, "*"));
            Criteria criteria = null;

            // A null gpoResourceId returns containers linked to any GPO. overRideCrit is ANDed on
            // when present, and with both null the query has no filter.
            if (gpoResourceId != null) {
                Column col = Column.getColumn("ADContainerGPOLink", "GPO_RESOURCE_ID");
                criteria = new Criteria(col, gpoResourceId , QueryConstants.EQUAL);
            }

            if(overRideCrit != null) {
                if (criteria != null) {
                    criteria = criteria.and(overRideCrit);
                } else {
                    criteria = overRideCrit;
                }
            }

            if (criteria != null) {
                query.setCriteria(criteria);
            }
            // Rows are ordered by Resource NAME ascending, so callers iterating the Resource rows
            // see containers in name order.
            Column nameCol = Column.getColumn("Resource" , "NAME");
            SortColumn sortCol = new SortColumn(nameCol, true);
            query.addSortColumn(sortCol);

            DataObject containerDataObject = SyMUtil.getPersistence().get(query);
            return containerDataObject;
        }
        catch (DataAccessException ex) {
           SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving containers of given gpo resourceID : " + gpoResourceId, ex);
           throw new SyMException(1001, ex);
        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving containers of given gpo resourceID : " + gpoResourceId, ex);
           throw new SyMException(1001, ex);
        }
    }

    /**
     * Retrieves the GPOs for given containers or ou's
     *
     * @param containerResourceId The resourceID of the container
     * @return The GroupPolicyObject or GPO from AD
     */
    public static DataObject getGPOsForADContainer(Long containerResourceId) throws SyMException
    {
        // Returns GroupPolicyObject rows together with their ADContainerGPOLink rows.
        // getInheritedGPOsForContainer reads the NO_OVERRIDE flag from those link rows.
        String sourceMethod = "getGPOsForADContainer";
        try{
            String baseTableName = "GroupPolicyObject";
            SelectQuery query = new SelectQueryImpl(Table.getTable("GroupPolicyObject"));
            query.addJoin(new Join(baseTableName, "ADContainerGPOLink", new String[] {"RESOURCE_ID"}, new String[] {"GPO_RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(new Column(null, "*"));

            // A null containerResourceId adds no filter, so every GPO that has a container link is
            // returned.
            if(containerResourceId != null){
                Column col = Column.getColumn("ADContainerGPOLink", "CONTAINER_RESOURCE_ID");
                Criteria criteria = new Criteria(col, containerResourceId, QueryConstants.EQUAL);
                query.setCriteria(criteria);
            }

            // GPOs are ordered by DISPLAY_NAME ascending.
            Column nameCol = Column.getColumn("GroupPolicyObject" , "DISPLAY_NAME");
            SortColumn sortCol = new SortColumn(nameCol, true);
            query.addSortColumn(sortCol);

            DataObject gpoDO = SyMUtil.getPersistence().get(query);
            return gpoDO;
        }
        catch (DataAccessException ex) {
           SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving GPOs for given contaianer resource id: " + containerResourceId, ex);
           throw new SyMException(1001, ex);
        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving GPOs for given contaianer resource id: " + containerResourceId, ex);
           throw new SyMException(1001, ex);
        }
    }

    /**
     * Reads IS_INHERITANCE_BLOCKED from the table that matches the container's resource type. Any
     * other type, a missing row, or any exception yields false, so callers never get an exception
     * from this method.
     */
    private static boolean isInheritanceBlocked(Long containerResourceId){
        String sourceMethod = "isInheritanceBlocked";
        boolean result = false;

        try {
            // The resource row decides which of the three tables is queried, so its RESOURCE_TYPE
            // is read first.
            DataObject resDO= ResourceDataProvider.getResourceDetails(containerResourceId);
            if(!resDO.isEmpty()){
                Row resRow= resDO.getRow("Resource");
                Integer resType= (Integer)resRow.get("RESOURCE_TYPE");
                // resource types: 6 = OU, 5 = domain, 4 = site
                if(resType.intValue() == 6){
                    Criteria criteria = new Criteria(Column.getColumn("ADOU", "RESOURCE_ID"), containerResourceId, QueryConstants.EQUAL);
                    DataObject resultDO = SyMUtil.getPersistence().get("ADOU", criteria);
                    if(!resultDO.isEmpty()){
                        Row ouRow = resultDO.getRow("ADOU");
                        Boolean isInhBlocked = (Boolean)ouRow.get("IS_INHERITANCE_BLOCKED");
                        result = isInhBlocked.booleanValue();
                    }
                }else if(resType.intValue() == 5){
                    Criteria criteria = new Criteria(Column.getColumn("ADDomain", "RESOURCE_ID"), containerResourceId, QueryConstants.EQUAL);
                    DataObject resultDO = SyMUtil.getPersistence().get("ADDomain", criteria);
                    if(!resultDO.isEmpty()){
                        Row domainRow = resultDO.getRow("ADDomain");
                        Boolean isInhBlocked = (Boolean)domainRow.get("IS_INHERITANCE_BLOCKED");
                        result = isInhBlocked.booleanValue();
                    }
                } else if(resType.intValue() == 4){
                    Criteria criteria = new Criteria(Column.getColumn("ADSite", "RESOURCE_ID"), containerResourceId, QueryConstants.EQUAL);
                    DataObject resultDO = SyMUtil.getPersistence().get("ADSite", criteria);
                    if(!resultDO.isEmpty()){
                        Row siteRow = resultDO.getRow("ADSite");
                        Boolean isInhBlocked = (Boolean)siteRow.get("IS_INHERITANCE_BLOCKED");
                        result = isInhBlocked.booleanValue();
                    }
                }
            }else{
                // A resource with no Resource row is only warned about, and the result stays
                // false.
                SyMLogger.warning(logger, sourceClass, sourceMethod, "ADResource not found in DB for given container id: " + containerResourceId);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving isInheritanceBlocked property for given contaianer resource id: " + containerResourceId, ex);
        }

        return result;
    }

    /**
     * Lists the Resource rows of every container directly linked to the GPO, in name order. The
     * list is empty when there are no links. Failures are rethrown as SyMException 1001.
     */
    public static List getContainersForGPO(Long gpoResourceId) throws SyMException{
        String sourceMethod = "getContainersForGPO";
        List containerList = new ArrayList();
        try {
            DataObject parentDO = ADDataProvider.getADContainersForGPO(gpoResourceId, null);
            Row resRow;
            int count = 0;
            if (!parentDO.isEmpty()) {
                Iterator resRows = parentDO.getRows("Resource");
                while (resRows.hasNext()) {
                    resRow = (Row) resRows.next();
                    containerList.add(resRow);
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving inherited GPOs for given contaianer resource id: " + gpoResourceId, ex);
            throw new SyMException(1001, ex);
        }
        
        return containerList;
    }
    
    /**
     * Lists every OU below the containers where this GPO is linked with NO_OVERRIDE true. The list
     * holds only descendants found by getChildContainers; the enforced container's own row is not
     * added.
     */
    public static List getEnforcedContainersForGPO(Long gpoResourceId) throws SyMException {
        String sourceMethod = "getEnforcedContainersForGPO";
        List containerList = new ArrayList();
        try {
            // Passed to getADContainersForGPO as overRideCrit, where it is ANDed with the GPO
            // filter.
            Criteria overRideCrit = new Criteria(Column.getColumn("ADContainerGPOLink", "NO_OVERRIDE"), new Boolean(true), QueryConstants.EQUAL);

            DataObject parentDO = ADDataProvider.getADContainersForGPO(gpoResourceId, overRideCrit);
            int count = 0;
            if (!parentDO.isEmpty()) {
                Iterator adResRows = parentDO.getRows("Resource");
                while (adResRows.hasNext()) {
                    Row adResRow = (Row) adResRows.next();
                    // Every enforced container appends its descendants to the same list, so one
                    // list gathers results from all of them.
                    getChildContainers(adResRow,containerList);
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving inherited GPOs for given contaianer resource id: " + gpoResourceId, ex);
            throw new SyMException(1001, ex);
        }

        return containerList;
    }

    /**
     * Depth-first recursion. Each child OU row is appended before its own children, so a parent
     * always precedes its descendants in containerList. The caller owns the list and this method
     * only appends to it.
     */
    private static void getChildContainers(Row adResRow,List containerList) throws SyMException
    {
        String sourceMethod = "getChildContainers";
        try {
            Long resourceID = (Long) adResRow.get("RESOURCE_ID");
            // child OUs (resource type 6) of the given container
            DataObject childDO = ADDataProvider.getADObjects(resourceID, 6, ADDataProvider.CHILDREN);
            // A container with no OU children ends this branch of the recursion.
            if(childDO.isEmpty()){
                return;
            }
            Iterator childIt = childDO.getRows("Resource");
            Row childRow;
            while(childIt.hasNext()){
                childRow = (Row)childIt.next();
                containerList.add(childRow);
                // A failure at any depth is logged, wrapped as 1001 and rethrown. Each enclosing
                // level logs and wraps it again.
                getChildContainers(childRow,containerList);
            }
        } catch (Exception ex) {            
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while getting child containers: ", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Walks up the container chain from the given container. At each parent it collects the GPOs
     * linked there, keeping each one only if its link is enforced or inheritance has not been
     * blocked so far. Each entry is an array of the GPO row, the link row, the parent's ADResource
     * row and the parent's Resource row, with the nearest parent first.
     */
    public static List getInheritedGPOsForContainer(Long containerResourceId) throws SyMException{
        String sourceMethod = "getInheritedGPOsForContainer";
        List gpoList = new ArrayList();
        // Computed outside the try. isInheritanceBlocked swallows its own errors and returns
        // false, so a lookup failure counts as not blocked.
        boolean isInhertanceBlocked = isInheritanceBlocked(containerResourceId);
        try {
            DataObject parentDO = ADDataProvider.getADObjects(containerResourceId, null, ADDataProvider.PARENT);
            Row parentRow, resRow;
            int count = 0;
            boolean isInhertanceBlockedParent = false;
            // The PARENT query returns the parent containers of the given resource. Only one
            // Resource row and one ADResource row are read per step, and the loop ends when no
            // parent is found.
            while (!parentDO.isEmpty()) {
                resRow = parentDO.getRow("Resource");
                parentRow = parentDO.getRow("ADResource");
                Long parentResId = (Long) parentRow.get("RESOURCE_ID");
                DataObject gpoDO = ADDataProvider.getGPOsForADContainer(parentResId);
                if (!gpoDO.isEmpty()) {
                    Iterator gpoRows = gpoDO.getRows("GroupPolicyObject");
                    Row oneGpoRow, gpoLinkRow;
                    while (gpoRows.hasNext()) {
                        oneGpoRow = (Row) gpoRows.next();
                        Column gpoidCol = Column.getColumn("ADContainerGPOLink", "GPO_RESOURCE_ID");
                        Criteria cri = new Criteria(gpoidCol, oneGpoRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
                        // gpoDO holds one link row per GPO for this parent, and the criteria picks
                        // the link row belonging to the current GPO.
                        gpoLinkRow = gpoDO.getRow("ADContainerGPOLink", cri);
                        Boolean enforced = (Boolean)gpoLinkRow.get("NO_OVERRIDE");
                        // An enforced link is kept even when inheritance is blocked. For example,
                        // with blocking in effect and a parent linking enforced GPO A and ordinary
                        // GPO B, only A is added.
                        if(enforced || !isInhertanceBlocked) {
                            Object[] gpoObjs = {oneGpoRow, gpoLinkRow, parentRow, resRow};                            
                            gpoList.add(gpoObjs);
                        }
                    }
                }
                //next parent details
                parentDO = ADDataProvider.getADObjects(parentResId, null, ADDataProvider.PARENT);
                // The parent's flag is checked only after that parent's own GPOs are collected.
                // For container C under blocked OU P under domain D, all of P's GPOs are kept,
                // while from D only enforced ones are kept.
                isInhertanceBlockedParent = isInheritanceBlocked(parentResId);

                //Inheritance blocked at a parent also applies to the containers below it
                if(isInhertanceBlocked==false && isInhertanceBlockedParent) {
                    isInhertanceBlocked = true;
                }
                count++;
                // Stops after 1001 parent levels, so a parent chain that loops back on itself
                // cannot run forever.
                if(count > 1000) {
                    break;
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving inherited GPOs for given contaianer resource id: " + containerResourceId, ex);
            throw new SyMException(1001, ex);
        }
        return gpoList;
    }

    /**
     * Retrieves the AD Objects for given RID and category
     *
     * @param resourceID The resourceID
     * @param resourceType The resourceType
     * @param category The category
     * @return The AD Objects
     */
    public static DataObject getADObjects(Long resourceID, Integer resourceType, int category) throws SyMException {
        // Null arguments are left out of the table, because Hashtable rejects null values.
        // getCriteria then reads a missing key as null and skips that filter. Results are sorted
        // by Resource NAME.
        String sourceMethod = "getADObjects";
        try{
            Hashtable valuesHash = new Hashtable();

            if(resourceID != null){
                valuesHash.put("resourceID", resourceID);
            }
            if(resourceType != null){
                valuesHash.put("resourceType", resourceType);
            }
            // The int is boxed to Integer, and getCompleteQuery casts it back.
            valuesHash.put("category", category);
            SelectQuery query = getBasicQuery();
            query = getCompleteQuery(valuesHash, query);
            SyMLogger.debug(logger , sourceClass , sourceMethod ," Query : " + query);
            DataObject dcDataObject = SyMUtil.getPersistence().get(query);
            return dcDataObject;
        }
        catch (DataAccessException ex) {
           SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving dcs of given resourceID : " + resourceID + " category : " + category, ex);
           throw new SyMException(1001, ex);
        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving dcs of given resourceID : " + resourceID + " category : " + category, ex);
           throw new SyMException(1001, ex);
        }
    }

    /**
     * Base query shared by every getADObjects category. Category joins hang off ADResource.
     */
    private static SelectQuery getBasicQuery(){
        String baseTableName = "Resource";
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join(baseTableName, "ADResource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        return query;
    }

    /**
     * Adds the joins for the category and picks the matching filter selector. A value outside the
     * six categories adds no join and no filter, so every Resource row with an ADResource row is
     * returned.
     */
    private static SelectQuery getCompleteQuery(Hashtable valuesHash, SelectQuery query){
        Criteria criteria = null;
        int category = ((Integer) valuesHash.get("category")).intValue();
        String tableName = "ADResource";
        switch (category) {
            case ADDataProvider.AD_DC:
                // Filters on ADDCToSiteRel.SITE_RESOURCE_ID, so resourceID names a site and the
                // rows are the DCs related to it.
                query.addJoin(new Join(tableName, "ADDCToSiteRel", new String[] {"RESOURCE_ID"}, new String[] {"DC_RESOURCE_ID"}, Join.INNER_JOIN));
                criteria = ADDataProvider.getCriteria(ADDataProvider.DC_SITE_REL_CRIT , valuesHash);
                break;

            // The rows are subnets whose ADSubnetToSiteRel entry points at the site given by
            // resourceID.
            case ADDataProvider.SUBNETS_FOR_SITE:
                query.addJoin(new Join(tableName, "ADSubnet", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
                query.addJoin(new Join("ADSubnet", "ADSubnetToSiteRel", new String[] {"RESOURCE_ID"}, new String[] {"SUBNET_RESOURCE_ID"}, Join.INNER_JOIN));
                criteria = ADDataProvider.getCriteria(ADDataProvider.SUBNETS_FOR_SITE_CRIT , valuesHash);
                break;

            // The Resource rows are the children, because ADContainerRel is joined on the child's
            // RESOURCE_ID. The filter is PARENT_RESOURCE_ID equal to resourceID, plus the resource
            // type when one is given.
            case ADDataProvider.CHILDREN :
                query.addJoin(new Join(tableName, "ADContainerRel", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
                // left join
                query.addJoin(new Join("ADContainerRel", "ADContainer", new String[] {"PARENT_RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
                criteria = ADDataProvider.getCriteria(ADDataProvider.CHILDREN_CRIT, valuesHash);
                break;

            case ADDataProvider.PARENT :
                // The Resource rows are containers that appear as PARENT_RESOURCE_ID. With the
                // filter on ADContainerRel.RESOURCE_ID, they are the parents of the given
                // resource.
                query.addJoin(new Join(tableName, "ADContainer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
                query.addJoin(new Join("ADContainer", "ADContainerRel", new String[] {"RESOURCE_ID"}, new String[] {"PARENT_RESOURCE_ID"}, Join.INNER_JOIN));
                criteria = ADDataProvider.getCriteria(ADDataProvider.PARENT_CRIT, valuesHash);
                break;

            case ADDataProvider.GROUPS_FOR_MEMBER :
                // Joining on GROUP_RESOURCE_ID makes the Resource rows the groups, filtered to
                // those whose member RESOURCE_ID is the given resource.
                query.addJoin(new Join(tableName, "ADGroupMemberRel", new String[] {"RESOURCE_ID"}, new String[] {"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
                criteria = ADDataProvider.getCriteria(ADDataProvider.GROUPS_FOR_MEMBER_CRIT, valuesHash);
                break;

            case ADDataProvider.GROUP_MEMBER :
                // Joining on the member RESOURCE_ID makes the Resource rows the members. They are
                // filtered by GROUP_RESOURCE_ID, plus the resource type when one is given.
                query.addJoin(new Join(tableName, "ADGroupMemberRel", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
                criteria = ADDataProvider.getCriteria(ADDataProvider.GROUP_MEMBER_CRIT, valuesHash);
                break;

            default:
                break;
        }
        // Selecting every column of every joined table lets callers read rows of any table in the
        // join, such as ADResource, from the result.
        query.addSelectColumn(new Column(null, "*"));
        if (criteria != null) {
            query.setCriteria(criteria);
        }
        Column nameCol = Column.getColumn("Resource" , "NAME");
        SortColumn sortCol = new SortColumn(nameCol, true);
        query.addSortColumn(sortCol);
        return query;
    }

    /**
     * Maps a selector to a column and builds an equality on resourceID. The two children selectors
     * delegate to getChildren, and the type selector builds its own equality. Example:
     * DC_SITE_REL_CRIT with resourceID 7 gives ADDCToSiteRel.SITE_RESOURCE_ID = 7.
     */
    private static Criteria getCriteria(int category, Hashtable valuesHash){
        Long resourceID = (Long) valuesHash.get("resourceID");
        Integer resourceType = (Integer) valuesHash.get("resourceType");

        Criteria criteria = null;
        Column col = null;
        switch(category){
            case ADDataProvider.CHILDREN_CRIT :
                criteria = ADDataProvider.getChildren(valuesHash, ADDataProvider.CONTAINER_REL_CRIT);
                break;

            case ADDataProvider.GROUP_MEMBER_CRIT :
                criteria = ADDataProvider.getChildren(valuesHash, ADDataProvider.GROUP_REL_CRIT);
                break;

            case ADDataProvider.DC_SITE_REL_CRIT :
                col = Column.getColumn("ADDCToSiteRel" , "SITE_RESOURCE_ID");
                break;

            case ADDataProvider.GROUPS_FOR_MEMBER_CRIT :
                col = Column.getColumn("ADGroupMemberRel" , "RESOURCE_ID");
                break;

            case ADDataProvider.CONTAINER_REL_CRIT :
                col = Column.getColumn("ADContainerRel" , "PARENT_RESOURCE_ID");
                break;

            case ADDataProvider.GROUP_REL_CRIT :
                col = Column.getColumn("ADGroupMemberRel" , "GROUP_RESOURCE_ID");
                break;

            case ADDataProvider.SUBNETS_FOR_SITE_CRIT :
                col = Column.getColumn("ADSubnetToSiteRel" , "SITE_RESOURCE_ID");
                break;

            case ADDataProvider.PARENT_CRIT :
                col = Column.getColumn("ADContainerRel" , "RESOURCE_ID");
                break;

            case ADDataProvider.RESOURCE_TYPE_CRIT :
                col = Column.getColumn("Resource" , "RESOURCE_TYPE");
                criteria = new Criteria(col, resourceType, QueryConstants.EQUAL);
                break;

            default:
                break;
        }

        // A criteria already built by getChildren or RESOURCE_TYPE_CRIT is kept. Otherwise a null
        // resourceID returns null, which leaves the query unfiltered.
        if (criteria == null) {
            if (resourceID != null) {
                criteria = new Criteria(col, resourceID , QueryConstants.EQUAL);
            }
        }
        return criteria;
    }

    /**
     * ANDs the relation filter, used when resourceID is present, with the type filter, used when
     * resourceType is present; with neither it returns null. Recursion stops after one level,
     * because the relation and type selectors do not call back here. Example: getADObjects(id, 6,
     * CHILDREN) gives PARENT_RESOURCE_ID = id AND RESOURCE_TYPE = 6.
     */
    private static Criteria getChildren(Hashtable valuesHash, int critConstant){
        Long resourceID = (Long) valuesHash.get("resourceID");
        Integer resourceType = (Integer) valuesHash.get("resourceType");

        Criteria criteria = null;
        if (resourceID != null) {
            criteria = ADDataProvider.getCriteria(critConstant, valuesHash);
        }
        if (resourceType != null) {
            Criteria crit = ADDataProvider.getCriteria(ADDataProvider.RESOURCE_TYPE_CRIT , valuesHash);
            if (criteria != null) {
                criteria = criteria.and(crit);
            } else {
                criteria = crit;
            }
        }
        return criteria;
    }

    /**
     * Recalculates the days to password expiry and the expired flag for all AD users
     */
    public static void updateDaysToExp() {
        String sourceMethod = "updateDaysToExp" ;
        try {

            // Loads every ADUserPWDInfo row, and each row is updated in memory.
            SelectQuery query = new SelectQueryImpl(Table.getTable("ADUserPWDInfo"));
            query.addSelectColumn(new Column(null, "*"));
            DataObject containerDataObject = SyMUtil.getPersistence().get(query);

            Iterator itr = containerDataObject.getRows("ADUserPWDInfo");

            while(itr.hasNext()){
                Row row = (Row)itr.next();
                Long res_id = (Long)row.get("RESOURCE_ID");
                // A user filtered out by getDaysToPWDExpiry, for example one whose password never
                // expires, gets 0.
                int days = getDaysToPWDExpiry(res_id);
                boolean is_exp = false;
                // Negative days are stored as 0 and flagged expired. For example, -3 becomes 0 and
                // expired, 0 stays 0 and not expired, and 5 stays 5 and not expired.
                if(days < 0){
                    days = 0;
                    is_exp = true;
                }

                row.set("DAYS_TO_PWD_EXPIRE", new Integer(days));
                if(days == 0) {
                    row.set("IS_PWD_EXPIRED", new Boolean(is_exp));
                }else {
                    row.set("IS_PWD_EXPIRED", new Boolean(is_exp));
                }
                // Marks the row as changed inside the DataObject. Nothing is written until the
                // single update below.
                containerDataObject.updateRow(row);
            }
            if(!containerDataObject.isEmpty()){
                // All rows are persisted in one update after the loop. An exception anywhere
                // before it is only logged, and no row is saved.
                SyMUtil.getPersistence().update(containerDataObject);
            }
        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving AD Computer details for dns name : ", ex);
        }
    }

    /**
     * Calculates the days left until the password of the given AD user expires
     *
     * @param resourceID The resourceID of the AD user
     * @return The days to password expiry, negative if already expired
     */
    public static Integer getDaysToPWDExpiry(Long resourceID) throws SyMException {
        // Computes the days left as the domain's MAX_PWD_AGE minus the whole days elapsed since
        // the user's PWD_LAST_SET_DATE. It returns 0 when no row matches.
        String sourceMethod = "getMaxPwdAge";
        try {
            String baseTableName = "ADUser";

            SelectQuery query = new SelectQueryImpl(Table.getTable("ADUser"));

            query.addJoin(new Join(baseTableName, "ADUserPWDInfo", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join(baseTableName, "Resource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            // Self-join of Resource under the alias DomainResource on the same
            // DOMAIN_NETBIOS_NAME. The following inner join to ADDomainPWDInfo keeps only the
            // domain's own resource, which links the user to its domain's password policy.
            query.addJoin(new Join("Resource", "Resource", new String[] {"DOMAIN_NETBIOS_NAME"}, new String[] {"DOMAIN_NETBIOS_NAME"},"Resource","DomainResource",  Join.INNER_JOIN));
            query.addJoin(new Join(new Table("Resource", "DomainResource"), new Table("ADDomainPWDInfo"), new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(new Column(null, "*"));

            Criteria criteria = null;
            // Users whose password is marked as never expiring are excluded, which yields an empty
            // result and 0. A null resourceID sets no filter, and the first row's values are used.
            if (resourceID != null) {

                Column col = Column.getColumn("ADUser", "RESOURCE_ID");
                criteria = new Criteria(col, resourceID , QueryConstants.EQUAL);

                Column col1 = Column.getColumn("ADUserPWDInfo", "IS_PWD_NEVER_EXPIRES");
                Criteria crit = new Criteria(col1, false, QueryConstants.EQUAL);
                criteria = criteria.and(crit);
            }

            if (criteria != null) {
                query.setCriteria(criteria);
            }

            DataObject containerDataObject = SyMUtil.getPersistence().get(query);
            int daysToExpiry = 0;
            long maxPwdAge = 42;
            long pwdLastSetDate = 0;
            if(!containerDataObject.isEmpty()){
                maxPwdAge = ((Long)containerDataObject.getFirstValue("ADDomainPWDInfo", "MAX_PWD_AGE")).longValue();
                pwdLastSetDate = ((Long)containerDataObject.getFirstValue("ADUserPWDInfo", "PWD_LAST_SET_DATE")).longValue();
                long currentTime = System.currentTimeMillis();
                // PWD_LAST_SET_DATE is in epoch milliseconds, and integer division by 86400000
                // gives whole days. Example: MAX_PWD_AGE 30 with the password set 35.5 days ago
                // gives 30 - 35 = -5.
                long calculation = ( maxPwdAge - ( (currentTime - pwdLastSetDate) / 86400000L)) ;
                daysToExpiry = (int)calculation;
            }
            return daysToExpiry;
        }
        catch (DataAccessException ex) {
           SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving containers of given gpo resourceID : " + resourceID, ex);
           throw new SyMException(1001, ex);
        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving containers of given gpo resourceID : " + resourceID, ex);
           throw new SyMException(1001, ex);
        }
    }

    /**
     * Retrieves the ADComputer details for the given dnsName of the computer
     *
     */
    public static DataObject getADComputerDetails(String dnsName, String domainName) throws SyMException {
        String sourceMethod = "getADComputerDetails";
        DataObject resultDO =null;
        try{
            // Takes the host part before the first dot. A name without a dot makes substring
            // throw, which surfaces as SyMException 1002.
            String computerName = dnsName.substring(0, dnsName.indexOf("."));
            if(computerName != null){
                String baseTblName = "Resource";
                SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
                query.addJoin(new Join(baseTblName, "ADResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                query.addJoin(new Join("ADResource", "ADComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                // left joins
                query.addJoin(new Join(baseTblName, "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
                query.addJoin(new Join(baseTblName, "ADResPrimaryGroupInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
                query.addJoin(new Join(baseTblName, "ADDomainController", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));

                // Requires the domain name, resource type 1 and a ManagedComputer FULL_NAME equal
                // to the host part. Because of the FULL_NAME filter, only computers that have a
                // ManagedComputer row match despite the left join.
                Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(1), QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "FULL_NAME"), computerName, QueryConstants.EQUAL, false));
                query.setCriteria(criteria);

                query.addSelectColumn(new Column(null, "*"));
                resultDO = SyMUtil.getPersistence().get(query);
            }
            return resultDO;
        }
        catch (DataAccessException ex) {
           SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving AD Computer details for dns name : " + dnsName + " domain name : " + domainName, ex);
           throw new SyMException(1001, ex);
        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving AD Computer details for dns name : " + dnsName + " domain name : " + domainName, ex);
           // DataAccessException is wrapped as 1001, and any other exception as 1002.
           throw new SyMException(1002, ex);
        }
    }
    
    /**
     * Returns EMAIL_ADDR from the first ADUser row matching the user's Resource NAME and domain.
     * It returns null when nothing matches or on any logged exception.
     */
    public static String getADUserEmailID(String userName,String domainName)
    {
        String sourceMethod = "getADUserEmailID";
        String emailAddress=null;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ADUser"));
            query.addJoin(new Join("ADUser","Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"),userName,  QueryConstants.EQUAL, false);
            Criteria domainCri = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),domainName, QueryConstants.EQUAL, false);
            criteria=criteria.and(domainCri);
            query.setCriteria(criteria);
            query.addSelectColumn(new Column(null, "*"));
            DataObject dobj=SyMUtil.getPersistence().get(query);
            if(!dobj.isEmpty()) {
               Row userRow=dobj.getFirstRow("ADUser");
               if(userRow !=null)
               {
                   emailAddress=(String)userRow.get("EMAIL_ADDR");
               } 
            }
          
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving AD User Email Address : "+" domain name : " + domainName+"User "+userName, e);
        }
        // Logged on every path, with a null address included when nothing was found.
        SyMLogger.info(logger, sourceClass, sourceMethod, "Email Address -  "+emailAddress+" User Name "+userName+"Domain Name "+domainName);
        return emailAddress;
    } 

}
