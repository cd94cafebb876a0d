/*
 * Creates, updates and deletes custom groups of resources, keeps their member rows in
 * CustomGroupMemberRel, regenerates group files and metadata through DCMetaDataUtil, and fires
 * custom group and scope listeners. addGroup and updateGroup choose a group category and then send
 * static groups through addOrUpdateCustomGroupMemberRel and criteria groups through
 * addOrUpdateCriteriaBasedGroup, which builds a filter, stores an SQL string via
 * constructAndAddDCGQuery and notifies listeners. deleteGroup reads the members, technicians and
 * properties before calling the superclass delete, so the deletion event still carries them
 * afterwards. Many paths read the SyM parameter "isCGNewFlow" to choose between the older combined
 * metadata and the CGMetaData/DeletedCGMetaData files. Most methods catch and log exceptions and
 * return an empty, null or default value instead of throwing.
 */
package com.adventnet.sym.server.admin;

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
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.ADDataUpdator;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.devicemanagement.framework.server.authentication.ScopeEvent;
import com.me.devicemanagement.framework.server.authentication.UserListenerHandler;
import com.me.devicemanagement.framework.server.customgroup.CriteriaGroupInterface;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupInterface;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.CollectionUtils;

/**
 * Extends the framework handler of the same name and also serves CustomGroupInterface and
 * CriteriaGroupInterface; it declares no instance fields, so its static helpers and instance
 * methods share state only through the database, the listeners and the scheduler.
 */
public class CustomGroupingHandler extends com.me.devicemanagement.framework.server.customgroup.CustomGroupingHandler implements CustomGroupInterface, CriteriaGroupInterface {

    /**
     * Matches the GROUP_TYPE value 2 that getAddedList, changeCollectionVersion and
     * createAllManagedUsersGroup treat as a user group.
     */
    public static final int CUSTOM_GROUP_TYPE_USER                      = 2;
    /**
     * GROUP_CATEGORY stored by addGroup for static unique groups; deleteGroup,
     * updateResourceAndGenerateXML, hasStaticUniqueGroup and getUniqueGroupMemberName select or
     * branch on this value.
     */
    public static final int CUSTOM_GROUP_CTGY_STATIC_UNIQUE             = 5;
    /**
     * GROUP_CATEGORY for the all-computers and all-users groups, searched for by
     * getAllManagedGroupResourceId; getCustomGroupCategory also returns it when its lookup fails.
     */
    public static final int ALL_COMPUTER_GROUP                          = 10;
    /**
     * Operation code handed to invokeCustomGroupListeners; addGroup also stores this value 1 as
     * the category of a plain static group, and deleteGroup tests category 1 against it.
     */
    public static final int CUSTOM_GROUP_ADDED              			= 1;
    /**
     * Operation code used for listener events when an existing group changes, as in updateGroup
     * and updateOtherServices.
     */
    public static final int CUSTOM_GROUP_MODIFIED           			= 2;
    /**
     * Operation code deleteGroup passes to the listeners after the group has been removed.
     */
    public static final int CUSTOM_GROUP_DELETED            			= 3;
    /**
     * Domain name addGroup stores for every criteria group in place of the caller's domain; the
     * all-managed groups are also created with it.
     */
    public static final String DUMMY_CRITERIA_GROUP_DOMAIN  			= "CRITERIA_GROUP";
    /**
     * Resource name of the static unique group made by createDummyStaticUniqueCGForPatchEdition;
     * updateDomainNameInCG and updateDeleteOptionForEvaluvationCG find that group by this name
     * alone.
     */
    public static final String DUMMY_STATIC_UNIQUE_CG  	  			= "All Features Group";
    /**
     * Domain given to the static unique group created by createDummyStaticUniqueCGForPatchEdition.
     */
    public static final String DUMMY_DOMAIN  	  						= "DUMMYDOMAIN";
    /**
     * Separate logger used by the query-building and query-fetching methods, while most other
     * methods log through out.
     */
    private static Logger cgLogger = Logger.getLogger("CustomGroupLogger");
    /**
     * Group name used by createAllManagedComputersGroup.
     */
    public static final String ALL_COMPUTERS_GROUP						= "All Computers Group";
    /**
     * Group name used by createAllManagedUsersGroup.
     */
    public static final String ALL_USERS_GROUP							= "All Users Group";

    /**
     * Turns a criteria list into the SQL stored for a criteria group and saves it with
     * addOrUpdateCriteriaBasedGroup's or renewDCGQuery's group id. The rendered SQL is kept with
     * the flag true when it is at most 5500 characters; otherwise the generic computer view SQL is
     * stored with the flag false. A null query from iteratecriteriaList stores nothing, and any
     * exception is logged and swallowed, so callers carry on as if the query were saved.
     */
    public static void constructAndAddDCGQuery(Long cGResourceID, ArrayList criteriaList) {
        try {
            SelectQuery cgCriteriaQuery = CriteriaCustomGroupUtil.getInstance().iteratecriteriaList(criteriaList);
            if (cgCriteriaQuery != null) {  
                // The query passes through createCriteriaQuery before getSelectSQL renders it, so
                // the length check below measures the SQL after that step.
                CriteriaCustomGroupUtil.getInstance().createCriteriaQuery(cgCriteriaQuery);
                String cgCriteriaQueryStr = RelationalAPI.getInstance().getSelectSQL(cgCriteriaQuery);
                int criteriaQueryCharCount = cgCriteriaQueryStr.length();
                // Example: a 6000-character rendering fails this check and the fixed view SQL is
                // stored with false; a 5500-character one is stored as is with true.
                if (criteriaQueryCharCount > 5500) { 
                    // A new instance is needed because this static method calls an instance
                    // method; the view SQL does not depend on the criteria at all.
                    String sql = new CustomGroupingHandler().getCriteriaGroupComputersViewSQL(); 
                    CriteriaCustomGroupUtil.getInstance().addOrUpdateCriteriaQuery(cGResourceID, sql, false);
                } else {
                    CriteriaCustomGroupUtil.getInstance().addOrUpdateCriteriaQuery(cGResourceID, cgCriteriaQueryStr, true);
                }
            } else {
                cgLogger.log(Level.INFO, "iteratecriteriaList returns null Query");
            }
        } catch (Exception e) {
            cgLogger.log(Level.INFO, "Exception in constructing and adding dcg query", e);
        } 
    }

    /**
     * Builds and renders, without running it, a fixed query over InvComputer that lists each
     * computer's resource, agent, OS, contact, branch office, network and error KB columns. The
     * inner joins keep only computers that have Resource, ManagedComputer and ConfigStatusDefn
     * rows; every other table is left-joined, so missing rows give null columns. Exceptions are
     * logged and rethrown, so constructAndAddDCGQuery and getDCGSQLQuery see the failure in their
     * own catch blocks.
     */
    public String getCriteriaGroupComputersViewSQL() throws Exception {
        String sql = null;
        try {

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID", "Resource.RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME", "Resource.NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME", "Resource.DOMAIN_NETBIOS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("ConfigStatusDefn", "STATUS_NAME", "ConfigStatusDefn.STATUS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "AGENT_INSTALLED_ON", "ManagedComputer.AGENT_INSTALLED_ON"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "AGENT_VERSION", "ManagedComputer.AGENT_VERSION"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "REMARKS", "ManagedComputer.REMARKS"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS", "ManagedComputer.INSTALLATION_STATUS"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FULL_NAME", "ManagedComputer.FULL_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "MANAGED_STATUS", "ManagedComputer.MANAGED_STATUS"));
            selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_NAME", "Computer.OS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_VERSION", "Computer.OS_VERSION"));
            selectQuery.addSelectColumn(Column.getColumn("Computer", "SERVICE_PACK", "Computer.SERVICE_PACK"));
            selectQuery.addSelectColumn(Column.getColumn("AgentContact", "LAST_CONTACT_TIME", "AgentContact.LAST_CONTACT_TIME"));
            selectQuery.addSelectColumn(Column.getColumn("AgentContact", "LOGGED_ON_USERS", "AgentContact.LOGGED_ON_USERS"));
            selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME", "BranchOfficeDetails.BRANCH_OFFICE_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("ResourceMACIP", "IP_ADDRESS", "ResourceMACIP.IP_ADDRESS"));
            selectQuery.addSelectColumn(Column.getColumn("ResourceMACIP", "MAC_ADDRESS", "ResourceMACIP.MAC_ADDRESS"));
            selectQuery.addSelectColumn(Column.getColumn("ErrorCodeToKBUrl", "KB_URL", "ErrorCodeToKBUrl.KB_URL"));
            // The inner-join chain InvComputer to Resource to ManagedComputer to ConfigStatusDefn
            // decides which computers appear at all; a computer missing any of these rows is left
            // out.
            selectQuery.addJoin(new Join(Table.getTable("InvComputer"), Table.getTable("Resource"), new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join(Table.getTable("Resource"), Table.getTable("ManagedComputer"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // ManagedComputerToErrCode is left-joined so computers without an error code stay in
            // the result; ErrorCodeToKBUrl hangs off it by another left join, giving a null KB_URL
            // when there is no error or no URL.
            selectQuery.addJoin(new Join(Table.getTable("ManagedComputer"), Table.getTable("ManagedComputerToErrCode"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join(Table.getTable("ManagedComputer"), Table.getTable("ConfigStatusDefn"), new String[]{"INSTALLATION_STATUS"}, new String[]{"STATUS_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join(Table.getTable("ManagedComputerToErrCode"), Table.getTable("ErrorCodeToKBUrl"), new String[]{"ERROR_CODE"}, new String[]{"ERROR_CODE"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join(Table.getTable("Resource"), Table.getTable("Computer"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join(Table.getTable("Resource"), Table.getTable("AgentContact"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            // ResourceMACIP is joined one row per address, so a computer with several
            // ResourceMACIP rows appears once per row in the rendered query's output.
            selectQuery.addJoin(new Join(Table.getTable("Resource"), Table.getTable("ResourceMACIP"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join(Table.getTable("Resource"), Table.getTable("BranchMemberResourceRel"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            // BranchOfficeDetails is reached only through BranchMemberResourceRel; both are left
            // joins, so a computer outside any branch keeps a null BRANCH_OFFICE_NAME.
            selectQuery.addJoin(new Join(Table.getTable("BranchMemberResourceRel"), Table.getTable("BranchOfficeDetails"), new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN));
            // Only the SQL text is produced here; the caller stores it and runs it elsewhere.
            sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
        } catch (Exception e) {
            cgLogger.log(Level.INFO, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
        return sql;
    }

    /**
     * Creates a group from cgDetails: picks a category, gets the group's resource id, writes
     * CustomGroup and extension data, then fills members or criteria and stamps the DB time. Flags
     * are checked in order criteria, static unique, all-computer, so with isCriteriaCG and
     * isStaticUniqueCG both set the group becomes category 2 in the CRITERIA_GROUP domain.
     * Exceptions are logged; any step after the failing one is skipped.
     */
    @Override
    public void addGroup(com.me.devicemanagement.framework.server.customgroup.CustomGroupDetails cgDetails) {
        int groupCategory = -1;
        String domain = cgDetails.domainName;

        try {
            //A DCG gets the criteria category and the dummy criteria domain
            if (cgDetails.isCriteriaCG) {
                // Category 2 is what deleteMemberResourcesForCG later reads back as a criteria
                // group.
                groupCategory = 2; //Category = 2
                // The domain is overridden before getGroupResourceId runs, so a criteria group is
                // looked up and created under the dummy domain rather than cgDetails.domainName.
                domain = DUMMY_CRITERIA_GROUP_DOMAIN;
            } else if (cgDetails.isStaticUniqueCG) {
                groupCategory = CUSTOM_GROUP_CTGY_STATIC_UNIQUE;//Category = 5
            } else if (cgDetails.isAllComputerGroup) {
                groupCategory = ALL_COMPUTER_GROUP;
            } else {
                // A plain static group gets category 1, the same number as CUSTOM_GROUP_ADDED;
                // deleteGroup checks for that 1 when choosing file deletion.
                groupCategory = CUSTOM_GROUP_ADDED;//Category = 1
            }

            // Uses the possibly overridden domain together with name and customer, so the same
            // name in another domain yields a different resource id.
            Long resourceID = CustomGroupFactory.getCGObject().getGroupResourceId(cgDetails.groupName, cgDetails.customerId, domain);
            CustomGroupFactory.getCGObject().addorUpdateGroup(resourceID, cgDetails.groupType, groupCategory, cgDetails.isEditable, cgDetails.groupDescription);

            // cgDetails.description goes to the extension data, while groupDescription went to
            // addorUpdateGroup above.
            addOrUpdateCustomGroupExtn(resourceID, cgDetails.description);

            Properties cgProperties = new Properties();
            // All-computer groups (category 10) get neither member rows nor a filter; they only
            // exist as CustomGroup and extension data.
            if (!cgDetails.isAllComputerGroup) {
                if (!cgDetails.isCriteriaCG) {
                    addOrUpdateCustomGroupMemberRel(resourceID, cgDetails.resourceIds, cgProperties);
                } else {
                    // Passes CUSTOM_GROUP_ADDED so addOrUpdateCriteriaBasedGroup inserts the
                    // CustomGroupFilterRel row, which it skips for modifications.
                    addOrUpdateCriteriaBasedGroup(resourceID, cgDetails.groupName, cgDetails.criteriaParams, cgProperties, CUSTOM_GROUP_ADDED);
                }
            }
            // Reached only when no call above threw; the member and criteria methods catch their
            // own errors, so a failure inside them still lets this run.
            updateDBTime(resourceID);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception occurred in CustomGroupingHandler addGroup....", e);
        }
    }

    /**
     * Applies edits to an existing group named by resourceIdStr: optional rename, extension data,
     * then either member replacement plus a scheduled collection version update, or a criteria
     * rebuild. cgProperties collects rename and membership facts and travels to the listeners
     * through addOrUpdateCustomGroupMemberRel or addOrUpdateCriteriaBasedGroup. Exceptions are
     * logged and the remaining steps skipped.
     */
    @Override
    public void updateGroup(com.me.devicemanagement.framework.server.customgroup.CustomGroupDetails cgDetails) {
        try {
            Properties cgProperties = new Properties();

            //Rename the CustomGroup if the given CustomGroup Name parameter is not same as what we have in the DB.
            //Custom Group properties should not be updated if the user has not given a Name for the CustomGroup
            if (cgDetails.groupName != null) {
                // The current name is read before any rename, so it can be recorded as oldCgName.
                String resName = (String) DBUtil.getValueFromDB("Resource", "RESOURCE_ID", Long.parseLong(cgDetails.resourceIdStr), "NAME");
                cgProperties.put("cgName", cgDetails.groupName);
                // Renames only when the stored name differs; an equal name leaves cgName set but
                // no oldCgName or isCGRenamed flag. Example: stored "Lab", new "Lab2" gives
                // oldCgName "Lab", cgName "Lab2", isCGRenamed true.
                if (resName != null && !resName.equals(cgDetails.groupName)) {
                    cgProperties.put("oldCgName", resName);
                    cgLogger.log(Level.INFO, "Custom Group name obtained from DB "+resName+".. Renaming to "+cgDetails.groupName);
                    ResourceDataPopulator.renameResource(Long.valueOf(Long.parseLong(cgDetails.resourceIdStr)), cgDetails.groupName);
                    cgProperties.put("isCGRenamed", true);

                }
            }

            // Extension data is written whether or not a name was supplied.
            addOrUpdateCustomGroupExtn(Long.decode(cgDetails.resourceIdStr), cgDetails.description);

            if (cgDetails.isDummyDomain) {
                // updateDomainNameInCG finds its target by the DUMMY_STATIC_UNIQUE_CG name, not by
                // this group's resource id.
                updateDomainNameInCG(cgDetails.domainName);
            }

            if (!cgDetails.isCriteriaCG) {
                // Replaces the static group's member rows with cgDetails.resourceIds; the added
                // and removed ids land in cgProperties for the listeners.
                addOrUpdateCustomGroupMemberRel(Long.decode(cgDetails.resourceIdStr), cgDetails.resourceIds, cgProperties);
                HashMap taskInfoMap = new HashMap();
                // The CollectionVersionUpdator task is started asynchronously, so it may run after
                // this method returns; it receives the group id, type, customer and domain in
                // taskProp.
                taskInfoMap.put("taskName", "CollectionVersionUpdator");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                taskInfoMap.put("poolName", "configPool");
                Properties taskProp = new Properties();
                taskProp.put("updateResID", Long.parseLong(cgDetails.resourceIdStr));
                taskProp.put("groupType", cgDetails.groupType);
                taskProp.put("customerID", cgDetails.customerId);
                taskProp.put("domain", cgDetails.domainName);
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.admin.CollectionVersionUpdator", taskInfoMap, taskProp);

                // A static unique group also drives technicians' resource mappings, so the users
                // mapped to it are remapped and the managed-computers listeners are told the scope
                // changed.
                if (cgDetails.isStaticUniqueCG) {
                    Long cgResID = Long.decode(cgDetails.resourceIdStr);
                    ArrayList<Long> loginIDs = DCCoreUserHandler.getUserListForCG(cgResID);
                    ScopeEvent scopeEvent = new ScopeEvent();
                    scopeEvent.cgId = cgResID;
                    scopeEvent.isCGScopeChanged = Boolean.TRUE;
                    scopeEvent.loginIds = loginIDs;

                    // Remapping runs before the listeners fire, so listeners see the updated
                    // mappings.
                    DCCoreUserHandler.changeResourceMappingForCG(scopeEvent.loginIds);
                    UserListenerHandler.getInstance().invokeUserManagedComputersChangedListeners(scopeEvent);
                }

            } else {
                // Passing CUSTOM_GROUP_MODIFIED means no new CustomGroupFilterRel row is inserted;
                // the filter and stored SQL are rebuilt from criteriaParams.
                addOrUpdateCriteriaBasedGroup(Long.parseLong(cgDetails.resourceIdStr), cgDetails.groupName, cgDetails.criteriaParams, cgProperties, CUSTOM_GROUP_MODIFIED);
            }
            // Stamps the DB time last, after members or criteria were handled.
            updateDBTime(Long.parseLong(cgDetails.resourceIdStr));
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception occurred in CustomGroupingHandler updateGroup....", e);
        }
    } 
        
    /**
     * Deletes one group and cleans up its files or filter. Category, domain, type, technicians and
     * members are gathered before super.deleteGroup runs, so the final CUSTOM_GROUP_DELETED event
     * still carries GroupMemberList, GroupMemberLongList and TechnicianLongList. Categories 1 and
     * 5 delete the group file and regenerate metadata; any other category, such as 2 or 10, goes
     * down the filter-deletion path. Exceptions are logged and the remaining steps skipped.
     */
    @Override
    public void deleteGroup(Long resourceId, Long customerId) {
        try {
            Properties cgProperties = new Properties();
            HashMap groupProp = CustomGroupUtil.getInstance().getResourceProperties(resourceId);
            // Unboxing a missing GROUP_CATEGORY throws here, before super.deleteGroup, so nothing
            // is deleted in that case.
            int category = (Integer) groupProp.get("GROUP_CATEGORY");
            String domainName = (String) groupProp.get("DOMAIN_NAME");
            int grpType = (Integer) groupProp.get("GROUP_TYPE");
            ArrayList<Long> loginIDs = DCCoreUserHandler.getUserListForCG(resourceId);
            ArrayList<Long> groupMemberIds = null;
            Object memberList = getGroupMemberIdList(resourceId);
            // A null member list becomes an empty list so the toArray calls below still work and
            // the event reports no members.
            if(memberList != null){
                groupMemberIds = (ArrayList<Long>) memberList;
            }else{
                groupMemberIds = new ArrayList<Long>();
            }
            // The same members are stored twice, as an Object[] and as a Long[], under different
            // keys.
            cgProperties.put("GroupMemberList", groupMemberIds.toArray());
            cgProperties.put("GroupMemberLongList", groupMemberIds.toArray(new Long[groupMemberIds.size()]));
            cgProperties.put("TechnicianLongList", loginIDs.toArray(new Long[loginIDs.size()]));
            out.log(Level.INFO, "Group members of this custom group are " + groupMemberIds.toString());
            super.deleteGroup(resourceId, customerId);
            if (category == 1 || category == CUSTOM_GROUP_CTGY_STATIC_UNIQUE) {
                DCMetaDataUtil.getInstance().deleteCustomGroupFile(customerId, resourceId, domainName, grpType);
                String isCGNewFlow = SyMUtil.getSyMParameter("isCGNewFlow");
                out.log(Level.INFO, "isCGnewFlow :" + isCGNewFlow);
                // Older metadata is rebuilt only when the parameter is set and not "true"; when it
                // is absent or "true", the CGMetaData and DeletedCGMetaData files and their master
                // files are rebuilt. Example: "false" takes the first branch, null takes the
                // second.
                if (isCGNewFlow != null && !isCGNewFlow.equalsIgnoreCase("true")) {
                    DCMetaDataUtil.getInstance().generateCustomGroupsMetaData(customerId, domainName);
                } else {
                    DCMetaDataUtil.getInstance().generateCGMetaData(customerId, domainName, "CGMetaData", DCMetaDataUtil.CG_ACTIVE);
                    DCMetaDataUtil.getInstance().generateCGMetaData(customerId, domainName, "DeletedCGMetaData", DCMetaDataUtil.CG_DELETED);
                    DCMetaDataUtil.getInstance().generateCGMasterMetaData(customerId, domainName, "CGMetaData");
                    DCMetaDataUtil.getInstance().generateCGMasterMetaData(customerId, domainName, "DeletedCGMetaData");
                }
                // For a static unique group the technicians read before deletion are remapped and
                // the scope listeners fired, as updateGroup does after a membership change.
                if (category == CUSTOM_GROUP_CTGY_STATIC_UNIQUE) {//Tech Feature Mapping for Static Unique CG
                    ScopeEvent scopeEvent = new ScopeEvent();
                    scopeEvent.cgId = resourceId;
                    scopeEvent.isCGScopeChanged = Boolean.TRUE;
                    scopeEvent.loginIds = loginIDs;
                    DCCoreUserHandler.changeResourceMappingForCG(scopeEvent.loginIds);
                    UserListenerHandler.getInstance().invokeUserManagedComputersChangedListeners(scopeEvent);
                }
            }//DCG file is not created for Dynamic criteria group
            else {
                // Criteria and other non-static groups have no group file; their filter and
                // criteria metadata are removed instead.
                CriteriaCustomGroupUtil.getInstance().deleteFilter(resourceId);
                DCMetaDataUtil.getInstance().deleteCriteriaCustomGroupMetaData(customerId, resourceId);
            }
            // The customer id comes from properties read before deletion; listeners run last,
            // after files and metadata are handled.
            CustomGroupUtil.getInstance().invokeCustomGroupListeners(new CustomGroupEvent(resourceId, (Long) groupProp.get("CUSTOMER_ID"), cgProperties), CUSTOM_GROUP_DELETED);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception occurred in CustomGroupingHandler deleteGroup....", e);
        }
    }
        
    /**
     * Deletes groups one by one, looking up each group's customer first; an empty array does
     * nothing and a null array throws to the caller. A failure for one group is logged inside
     * deleteGroup and the loop moves on.
     */
    @Override
    public void deleteGroup(Long[] resourceIds) {
        int resLen = resourceIds.length;
        for (int i = 0; i < resLen; i++) {
            Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceIds[i]);
            deleteGroup(resourceIds[i], customerId);
        }

    }

    /**
     * Creates or refreshes a criteria group: parses criteriaParams, builds the filter rows, links
     * the filter to the group on add, regenerates the criteria metadata, stores the group's SQL
     * and fires listeners with the given operation. Each step needs the previous one; an exception
     * logs and stops, so for example a failed filter build leaves no new SQL and sends no event.
     */
    public static void addOrUpdateCriteriaBasedGroup(Long cGResourceID, String groupName, String criteriaParams, Properties cgProperties, int operation) {
        try {
            // Uses this class's getResourceProperties, which returns a Hashtable that may be
            // missing keys if its lookup failed.
            Hashtable groupProp = getResourceProperties(cGResourceID);

            CriteriaCustomGroupUtil cgUtil = new CriteriaCustomGroupUtil();
            ArrayList criteriaList = cgUtil.splitCGParams(criteriaParams);
            DataObject filterDO = cgUtil.constructCGFilterParams(cGResourceID, criteriaList);

            // The group's filter id is taken from the first Filter row of the data object built
            // for it.
            Long cGFilterId = (Long) filterDO.getFirstValue("Filter", "FILTER_ID");
            // Only a new group gets the CustomGroupFilterRel row; on modification the row written
            // at creation is left as it was.
            if (operation == CUSTOM_GROUP_ADDED) {
                addCGFilterRel(cGResourceID, cGFilterId);
            }

            DCMetaDataUtil dcMetaDataUtil = DCMetaDataUtil.getInstance();
            dcMetaDataUtil.generateCriteriaCustomGroupsMetaData((Long) groupProp.get("CUSTOMER_ID"), cGResourceID);

            // The stored SQL is built from the same parsed criteria list as the filter.
            constructAndAddDCGQuery(cGResourceID, criteriaList);

            CustomGroupEvent cgEvent = new CustomGroupEvent(cGResourceID, (Long) groupProp.get("CUSTOMER_ID"));
            cgEvent.cgProperties = cgProperties;
            CustomGroupUtil.getInstance().invokeCustomGroupListeners(cgEvent, operation);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception occurred in addOrUpdateCriteriaBasedGroup....", e);
        }
    }

    /**
     * Inserts one CustomGroupFilterRel row linking the group to its filter; any persistence error
     * propagates to the caller, which in addOrUpdateCriteriaBasedGroup is logged.
     */
    public static void addCGFilterRel(Long cGResourceID, Long cGFilterId) throws Exception {

        DataObject cGResourceDO = SyMUtil.getPersistence().constructDataObject();
        Row row = new Row("CustomGroupFilterRel");
        row.set("GROUP_RESOURCE_ID", cGResourceID);
        row.set("FILTER_ID", cGFilterId);
        cGResourceDO.addRow(row);
        SyMUtil.getPersistence().add(cGResourceDO);

    }

    /**
     * Sets DOMAIN_NETBIOS_NAME of the Resource named DUMMY_STATIC_UNIQUE_CG; the search uses the
     * name alone, and only the first matching row is changed. No matching row means no update.
     */
    public void updateDomainNameInCG(String domain) {
        String name = DUMMY_STATIC_UNIQUE_CG;
        try {
            DataObject resourceDO = null;
            Column col = Column.getColumn("Resource", "NAME");
            Criteria criteria = new Criteria(col, name, QueryConstants.EQUAL);
            resourceDO = SyMUtil.getPersistence().get("Resource", criteria);
            if (!resourceDO.isEmpty()) {
                Row resourceRow = resourceDO.getFirstRow("Resource");
                resourceRow.set("DOMAIN_NETBIOS_NAME", domain);
                resourceDO.updateRow(resourceRow);
                SyMUtil.getPersistence().update(resourceDO);
                out.log(Level.FINER, new StringBuilder().append("Resource table domain name changed to ").append(domain).append("  for the groupName: ").append(name).toString());
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception occurred in updateDomainNameInCG....", e);
        }
    }

    /*
     Replaces the member rows of the group in CustomGroupMemberRel with the given resources
     and regenerates the group files when the membership changed.
     */
    public void addOrUpdateCustomGroupMemberRel(Long resourceID, Long[] resourceIds, Properties cgProperties) {
        // Example: existing members [1,2,3] and new ids [2,3,4] give addedList [2,3,4], removed
        // [1], newly added [4], operation MODIFIED and regenerated files.
        try {

            // Stays CUSTOM_GROUP_ADDED when the group has no member rows yet, which includes a
            // group whose members were all removed earlier.
            int operation = CUSTOM_GROUP_ADDED;
            List<Long> existingResList ;
            List<Long> newResList;
            List<Long> addedList;

            existingResList = new ArrayList();
            newResList = new ArrayList();
            addedList = new ArrayList();

            Criteria customGroupUpdate = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataObject resourceDO = DataAccess.get("CustomGroupMemberRel", customGroupUpdate);
           
            if (resourceDO.size("CustomGroupMemberRel") > 0) {
                operation = CUSTOM_GROUP_MODIFIED;
                //existingResList contains the resource ids mapped to the group before this update
                existingResList = DBUtil.getColumnValuesAsList(resourceDO.getRows("CustomGroupMemberRel"), "MEMBER_RESOURCE_ID");
                // Copied into a LinkedList because the fixed-size list from Arrays.asList throws
                // on removeAll when something must be removed.
                newResList = new LinkedList(Arrays.asList(resourceIds));
                //addedList keeps all the resource ids after modification.
                //after removing the existing resource ids, newResList contains only the newly added resource ids.
                addedList.addAll(newResList);
                // Existing ids minus the new ids, computed before newResList is trimmed;
                // CollectionUtils.subtract returns a new collection and leaves both inputs
                // unchanged.
                Collection removedResList = CollectionUtils.subtract(existingResList, newResList);
                // After this call newResList holds only ids that were not members before.
                newResList.removeAll(existingResList);
                if (newResList.size() > 0) {
                    out.log(Level.INFO, "New resource added for custom group " + resourceID + " is " + newResList);
                    cgProperties.put("newResourceAdded", Boolean.TRUE);
                    cgProperties.put("newlyAddedResources", newResList.toArray());
                    cgProperties.put("newlyAddedResourcesLongList", newResList.toArray(new Long[newResList.size()]));
                }
                if (removedResList.size() > 0) {
                    out.log(Level.INFO, "Old resources deleted for custom group " + resourceID + " is " + removedResList);
                    cgProperties.put("resourcesRemoved", Boolean.TRUE);
                    cgProperties.put("removedResources", removedResList.toArray());
                    cgProperties.put("removedResourcesLongList", removedResList.toArray(new Long[removedResList.size()]));
                }
                // The old member rows are deleted from resourceDO, which is then handed with the
                // new ids to addGroupMemberRel.
                resourceDO.deleteRows("CustomGroupMemberRel", customGroupUpdate);
            }
            CustomGroupFactory.getCGObject().addGroupMemberRel(resourceDO, resourceID, resourceIds);

            HashMap groupProp = CustomGroupUtil.getInstance().getResourceProperties(resourceID);
            int grpType = (Integer) groupProp.get("GROUP_TYPE");
            Long customerID = (Long) groupProp.get("CUSTOMER_ID");
            String domainName = (String) groupProp.get("DOMAIN_NAME");
            //The group files are regenerated only when the group is new or its membership changed
            if (!existingResList.equals(addedList) || operation == CUSTOM_GROUP_ADDED) {
                DCMetaDataUtil.getInstance().generateCustomGroupsFile(resourceID, customerID, grpType, domainName);
                String isCGNewFlow = SyMUtil.getSyMParameter("isCGNewFlow");
                // Same flow switch as deleteGroup, but only the active CGMetaData and its master
                // file are rebuilt here, not the deleted ones.
                if (isCGNewFlow != null && !isCGNewFlow.equalsIgnoreCase("true")) {
                    DCMetaDataUtil.getInstance().generateCustomGroupsMetaData(customerID, domainName);
                }else{
                    DCMetaDataUtil.getInstance().generateCGMetaData(customerID, domainName, "CGMetaData", DCMetaDataUtil.CG_ACTIVE);
                    DCMetaDataUtil.getInstance().generateCGMasterMetaData(customerID, domainName, "CGMetaData");
                }
            }
            // The listeners fire even when the membership did not change, with operation ADDED or
            // MODIFIED as decided above.
            CustomGroupEvent cgEvent = new CustomGroupEvent(resourceID, (Long) groupProp.get("CUSTOMER_ID"));
            cgEvent.cgProperties = cgProperties;
            CustomGroupUtil.getInstance().invokeCustomGroupListeners(cgEvent, operation);

        } catch (Exception e) {
            out.log(Level.WARNING, "Exception occurred in addOrUpdateCustomGroupMemberRel....", e);
        }
    }
    
    /**
     * Returns the managed domains from SoMHandler; on an exception the empty list created here is
     * returned.
     */
    public static List getAllDomainList() {
        List domainList = new ArrayList();
        try {
            SoMHandler somVar = SoMHandler.getInstance();
            domainList = somVar.getRealManagedDomains();
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception occurred in getAllDomainList....", e);
        }

        return domainList;

    }

    
    /**
     * Resolves the group id by name and returns its members via getAddedList; null when no id is
     * found. The boolean is passed on as getAddedList's isADNonDomain.
     */
    public static List getMembersInCustomGroup(String customGroupName,boolean isNonADDomain) {
        Long customGroupID = getCustomGroupID(customGroupName);
        if(customGroupID != null){
            return CustomGroupingHandler.getAddedList(customGroupID,isNonADDomain);
        }
        return null;
    }
    
    /**
     * Returns GROUP_TYPE of the group whose Resource NAME equals the given name, using the first
     * CustomGroup row when several match; null when none match or on error.
     */
    public static Integer getCustomGroupType(String customGroupName){
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));

            // Join Table
            selectQuery.addJoin(new Join("Resource", "CustomGroup",
                    new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
                    Join.INNER_JOIN));

            // Set Criteria
            Criteria nameCriteria = new Criteria(Column.getColumn("Resource", "NAME"),customGroupName, QueryConstants.EQUAL);
            selectQuery.setCriteria(nameCriteria);

            // Select all fields
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));

            out.log(Level.FINE,"Select Query to get Custom Group : " + selectQuery);

            // Get DO
            DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
            out.log(Level.FINE,"DataObject Obtained : " + dobj);

            // An inner join with no matching group gives an empty data object, which returns null.
            if (dobj.isEmpty() || (!dobj.containsTable("CustomGroup"))) {
                return null;
            }
            Row row = dobj.getFirstRow("CustomGroup");
            if (row == null) {
                return null;
            }
            return (Integer) row.get("GROUP_TYPE");
        }
        catch (Exception ex)
        {
            out.log(Level.WARNING,"Exception occurred while getting custom group type for group name " + customGroupName , ex);
        }
        return null;
    }

    /**
     * Looks up the group's type and delegates; there is no try block, so a failed lookup or a
     * missing GROUP_TYPE (null unboxing) throws to the caller.
     */
    public static List getAddedList(Long resID, boolean isADNonDomain) {
        HashMap resourceProperties = CustomGroupUtil.getInstance().getResourceProperties(resID);
        int type = (Integer) resourceProperties.get("GROUP_TYPE");
        return CustomGroupingHandler.getAddedList(resID, isADNonDomain, type);
        
    }

    /** This method returns an ArrayList with a hashtables containing the addedGroup list.
     */
    public static List getAddedList(Long resID, boolean isADNonDomain, int type) {

        // Each list entry is a Hashtable with NAME; in the GUID branch RESOURCE_ID holds the
        // member's GUID string and ID_RESOURCE its Long id, elsewhere RESOURCE_ID holds the Long
        // id. Errors are logged and the entries built so far returned.
        List addedList = new ArrayList();
        try {
            out.log(Level.INFO, "Entering getAddedList........");
                Hashtable propertyHash = null;
                Criteria groupCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), resID, QueryConstants.EQUAL);

                Table resourceTable = Table.getTable("CustomGroupMemberRel");
                SelectQuery sq = new SelectQueryImpl(resourceTable);
                ArrayList colList = new ArrayList();
                colList.add(Column.getColumn("Resource", "RESOURCE_ID"));
                colList.add(Column.getColumn("Resource", "NAME"));
                colList.add(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
                colList.add(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
                sq.setCriteria(groupCriteria);
                Join join1 = new Join("CustomGroupMemberRel", "Resource", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                sq.addJoin(join1);
                // For type 1 the inner join with ManagedComputer plus the scope criteria drops
                // members that are not managed or not in scope.
                if (type == 1) {
                    Join join3 = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                    sq.setCriteria(sq.getCriteria().and(SoMUtil.getInstance().getScopeCriteria()));
                    sq.addJoin(join3);
                } else if (!isADNonDomain && type == 2) {//AD guid resolving
                    //if AD domain add extra entries to colList for getting resourceid and guid of the group
                    colList.add(Column.getColumn("ResourceToGUID", "RESOURCE_ID"));
                    // For type 2 in an AD domain the GUID columns are fetched too; the inner join
                    // drops members with no ResourceToGUID row.
                    colList.add(Column.getColumn("ResourceToGUID", "GUID"));
                    Join join2 = new Join("CustomGroupMemberRel", "ResourceToGUID", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                    sq.addJoin(join2);
                }
                sq.addSelectColumns(colList);
                Persistence per = (Persistence) BeanUtil.lookup("Persistence");
                DataObject data = per.get(sq);
                if (!data.isEmpty()) {
                    Iterator doIterator = data.getRows("Resource");
                    // The GUID branch runs for any type other than 1 when isADNonDomain is false;
                    // each member's GUID row is read back from the same data object by
                    // RESOURCE_ID.
                    if (!isADNonDomain && type != 1) {//AD guid resolving
                        //This part is used to add the member values to the Hashtable propertyHash
                        while (doIterator.hasNext()) {
                            Row r = (Row) doIterator.next();
                            propertyHash = new Hashtable();
                            propertyHash.put("NAME", (String) r.get("NAME"));
                            propertyHash.put("ID_RESOURCE", (Long) r.get("RESOURCE_ID"));
                            Criteria resCriteria = new Criteria(Column.getColumn("ResourceToGUID", "RESOURCE_ID"), (Long) r.get("RESOURCE_ID"), QueryConstants.EQUAL);
                            // r now points to the ResourceToGUID row, so the member's name and id
                            // must already be stored before this line.
                            r = data.getRow("ResourceToGUID", resCriteria);
                            // The GUID replaces the numeric id under RESOURCE_ID, which is why the
                            // Long id was copied to ID_RESOURCE first.
                            propertyHash.put("RESOURCE_ID", (String) r.get("GUID"));
                            addedList.add(propertyHash);
                        }
                    } else {
                        while (doIterator.hasNext()) {
                            Row r = (Row) doIterator.next();
                            propertyHash = new Hashtable();
                            propertyHash.put("NAME", (String) r.get("NAME"));
                            propertyHash.put("RESOURCE_ID", (Long) r.get("RESOURCE_ID"));
                            addedList.add(propertyHash);
                        }
                    }
                }
                out.log(Level.FINE, "addedList obtained from db : " + addedList);
            }catch(Exception e){
                out.log(Level.WARNING, "Exception occurred in getAddedList....", e);
            }
        return addedList;
    }
    
    /**
     * This method returns an Hashtable with the resource and custom group properties for the given resource id
     * @param resID
     * @return 
     */
    public static Hashtable getResourceProperties(Long resID)
    {
		// Any exception leaves the table with only the keys put before it; Hashtable rejects null
		// values, so a null column such as DOMAIN_NETBIOS_NAME stops the fill at that key.
		Hashtable propertyHash = new Hashtable();
        try {
           
			Criteria propertyCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resID, QueryConstants.EQUAL);
			DataObject propertiesContainer = DataAccess.get("Resource", propertyCriteria);
			Row propertyRow = propertiesContainer.getRow("Resource", propertyCriteria);
			propertyHash.put("NAME", (String) propertyRow.get("NAME"));
			propertyHash.put("DOMAIN_NAME", (String) propertyRow.get("DOMAIN_NETBIOS_NAME"));
			propertyHash.put("CUSTOMER_ID", (Long) propertyRow.get("CUSTOMER_ID"));
			propertyHash.put("CREATED_TIME", (Long) propertyRow.get("DB_ADDED_TIME"));
			propertyHash.put("LAST_UPDATED_TIME", (Long) propertyRow.get("DB_UPDATED_TIME"));

			// A second read from CustomGroup adds the type and category to the Resource fields.
			propertyCriteria = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), resID, QueryConstants.EQUAL);
			propertiesContainer = DataAccess.get("CustomGroup", propertyCriteria);
			propertyRow = propertiesContainer.getRow("CustomGroup", propertyCriteria);

			propertyHash.put("GROUP_TYPE", (Integer) propertyRow.get("GROUP_TYPE"));
			propertyHash.put("GROUP_CATEGORY", (Integer) propertyRow.get("GROUP_CATEGORY"));
            out.log(Level.FINE, "Properties obtained : "+propertyHash);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception occurred in getResourceProperties....", e);
        }

        return propertyHash;

    }
      /**  This method deletes the groups mapped to the particular domain
     * @param customerId
     */
    public static boolean deleteGroupsInDomain(Long customerId, String domainName) throws SyMException {
	// Deletes every group Resource (RESOURCE_TYPE 101) of the customer in the domain after
	// deleting each group's file, then regenerates metadata. New-flow files are rebuilt before
	// DataAccess.delete runs, while the group rows still exist, and the old combined metadata
	// after it. Unlike deleteGroup, the old flow here needs the value "false"; any other value
	// except "true" rebuilds neither kind. Returns true only when every step ran without an
	// exception.
	boolean returnType = false;
	RelationalAPI relapi=RelationalAPI.getInstance();
	Connection conn=null;
	DataSet dataSet=null;
	out.log(Level.INFO,"Deleting - domainName : "+domainName+" , customerID : "+customerId);
       	try {

	    Criteria deleteCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
	    deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
	    deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), Integer.valueOf(101), QueryConstants.EQUAL));
	    String isCGNewFlow = SyMUtil.getSyMParameter("isCGNewFlow");

	    //Obtain the group ids for the domain.
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
		// The inner join with CustomGroup yields GROUP_TYPE, which deleteCustomGroupFile needs for
		// each group.
		Join resCusGroupJoin = new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
		selectQuery.addJoin(resCusGroupJoin);
		selectQuery.setCriteria(deleteCriteria);
		selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_TYPE"));

		conn = relapi.getConnection();
		dataSet = relapi.executeQuery(selectQuery,conn);

		while (dataSet.next()) {
		    // Group files are deleted one by one while iterating the open data set, before any
		    // rows are removed.
		    DCMetaDataUtil.getInstance().deleteCustomGroupFile(customerId, (Long) dataSet.getValue("RESOURCE_ID"), domainName, (Integer) dataSet.getValue("GROUP_TYPE"));
		}

		if (isCGNewFlow == null || isCGNewFlow.equalsIgnoreCase("true")) {
		    DCMetaDataUtil.getInstance().generateCGMetaData(customerId, domainName, "CGMetaData", DCMetaDataUtil.CG_ACTIVE);
		    DCMetaDataUtil.getInstance().generateCGMasterMetaData(customerId, domainName, "CGMetaData");

		    DCMetaDataUtil.getInstance().generateCGMetaData(customerId, domainName, "DeletedCGMetaData", DCMetaDataUtil.CG_DELETED);
		    DCMetaDataUtil.getInstance().generateCGMasterMetaData(customerId, domainName, "DeletedCGMetaData");
		}

	    // The delete uses the Resource criteria alone, without the CustomGroup join used in the
	    // select above.
	    DataAccess.delete(deleteCriteria);

	    if (isCGNewFlow != null && isCGNewFlow.equalsIgnoreCase("false")) {
		DCMetaDataUtil.getInstance().generateCustomGroupsMetaData(customerId, domainName);
	    }
	    out.log(Level.INFO, "Custom groups deleted and files regenerated for domain:" + domainName);
	    returnType = true;
	}catch (Exception e) {
	    out.log(Level.WARNING, "Exception occurred in deleteGroup....", e);
        } finally {
	    try {
		if (conn != null) {
		    conn.close();
		}
		if(dataSet != null){
		    dataSet.close();
		}
	    } catch (SQLException ex) {
		// A failure while closing becomes a SyMException, the only way this method throws; other
		// failures show only in the returned false.
		throw new SyMException(1001, "Exception occured while getting distict domain names from filter table", ex);
	    }
        }
        return returnType;
    } 
     /**
      *This method returns the resource id if the passed name is already present in the same domain
      * @param name
      * @param domain
      * @return null/ResourceId
      */
    public static Long isAlreadyPresent(String name,String domain){
        // Matches name and domain exactly with RESOURCE_TYPE 2 and returns the first row's id;
        // null when nothing matches or on error. The customer is not part of the match.
        Long returnVal = null;
        try {
            Criteria isPresent1 = new Criteria(Column.getColumn("Resource", "NAME"), name, QueryConstants.EQUAL);
            Criteria isPresent2 = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL);
            Criteria isPresent3 = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(2), QueryConstants.EQUAL);
            Criteria isPresent = isPresent1.and(isPresent2.and(isPresent3));
            DataObject contains = DataAccess.get("Resource", isPresent);
            if(contains.size("Resource")>0){
                Row r = contains.getRow("Resource");
                returnVal = (Long) r.get("RESOURCE_ID");
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception occurred in isAlreadyPresent....", e);
        }
       return returnVal;
    } 
    
    /**
     * This method adds the group name values to the resource table and returns
     * the resource ids for those newly added rows the resource id for the string already exists in the db will be fetched
     */
    public static Long[] addToResourceTable(String[] nameArray,String domain,Long customerId){
        // Returns ids aligned with nameArray, reusing existing rows found by isAlreadyPresent and
        // adding new Resource rows otherwise. Example: ["a","b"] with "a" present as 7 gives [7,
        // new id of "b"]. On an exception the remaining positions stay null.
        String type = new Integer(2).toString();
        Properties resProperties = null;
        List resIdList = new ArrayList();
        Long[] returnResourceIds = new Long[nameArray.length];
        try {
            for (int i=0; i<nameArray.length; i++ ) {
                Long tempId = isAlreadyPresent(nameArray[i],domain);
                if(tempId != null){
                    returnResourceIds[i]= tempId;
                }else{
                    resProperties = new Properties();
                    resProperties.put("NAME", nameArray[i]);
                    resProperties.put("RESOURCE_TYPE", type);
                    resProperties.put("DOMAIN_NETBIOS_NAME", domain);
                    resProperties.put("CUSTOMER_ID", customerId);
                    DataObject resourceDO = ResourceDataPopulator.addOrUpdateResource(resProperties);
                    Row r = resourceDO.getRow("Resource");
                    returnResourceIds[i] = (Long) r.get("RESOURCE_ID");
                }
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception occoured in addToResourceTable....", e);
        }
        return returnResourceIds;
    }
    
    /**
     * This method returns true if the given domain is not an AD domain
     * @param domainName
     * @return 
     */
    public static boolean isADNonDomain(String domainName) {
        // Negates IS_AD_DOMAIN from the domain info; a missing domain, a missing flag (null
        // unboxing) or any other error returns false.
        boolean type = false;
        try {
            SoMHandler somVar = SoMHandler.getInstance();
            Properties domainProp = somVar.getManagedDomainInfo(domainName);
            Boolean isADDom = (Boolean) domainProp.get("IS_AD_DOMAIN");
            type = !isADDom;
            out.log(Level.INFO, " isADNonDomain : "+type);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception occoured in isADNonDomain....", e);
        } 
       return type;
    }
    
    /**
     * This method returns the present custom group names from the DB
     * @return List
     */
    public static List getGroupNameListFromDB(){
        // Collects the names of all Resource rows with RESOURCE_TYPE 101, the value
        // deleteGroupsInDomain uses for group resources; the criteria has no domain or customer
        // filter. Errors return the names gathered so far.
        List availableList = new ArrayList();
        try {
            Criteria typeCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(101), QueryConstants.EQUAL);
            DataObject availableDO = DataAccess.get("Resource", typeCriteria);

            Iterator doIterator = availableDO.getRows("Resource");
            while (doIterator.hasNext()) {
                Row r = (Row) doIterator.next();
                availableList.add((String) r.get("NAME"));
            }
            out.log(Level.FINE, "getGroupNameListFromDB list obtained from db : "+availableList);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception occoured in getGroupNameListFromDB....", e);
        }
        return availableList;
        
    }
    /**
     * Asks getCustomGroupsList for groups of type 1 in the static unique category; null on error.
     */
    public static List getUniQueCustomGroups(){
    	List customGpList = null;
        try{
	            List groupTypeList = new ArrayList();
	            groupTypeList.add(new Integer(1));
	            customGpList = getCustomGroupsList(groupTypeList, new Integer(CUSTOM_GROUP_CTGY_STATIC_UNIQUE));
             
        }catch(Exception e){
            out.log(Level.WARNING, "Exception occoured in getCustomGroups....", e);
        }
        return customGpList;
    }
    
          
  /**
   * Queries AD for the domain with the five listed attributes; a non-null filterChar other than
   * "All" (any case) uses a prefix search, otherwise all objects of the type are listed. Returns
   * null on error.
   */
  public static List getAvailabeListFromAD(String domainName,Integer typeConstant,String filterChar){
      List resourceList = null;
      List propList = new ArrayList();
      propList.add("objectGUID");
      propList.add("name");
      propList.add("sAMAccountName");
      propList.add("mail");
      propList.add("operatingSystem");

      try {
		out.log(Level.INFO,"domainName : "+domainName);
		out.log(Level.INFO,"typeConstant : "+typeConstant);
		out.log(Level.INFO,"propList : "+propList);
	if (filterChar != null && !filterChar.equalsIgnoreCase("All")) {
	    resourceList = ADAccessProvider.getInstance().getADObjectWithPrefix(domainName, typeConstant, filterChar, null, propList, 2);
	} else {
	    resourceList = ADAccessProvider.getInstance().getADObjects(domainName, typeConstant.intValue(), null, propList, false);
	}
          out.log(Level.FINE, "Available list obtained from AD : "+resourceList);
      } catch (Exception e) {
          out.log(Level.WARNING, "Exception occoured in getAvailabeListFromAD....", e);
      }
      return resourceList;
  }

  /**
   * Loads the whole ResourceToGUID table, adds or updates one row per map (keys "resourceId" and
   * "GUID"), then writes everything with a single update. Rows found in the loaded table are
   * updated, others added; errors propagate.
   */
  public static void addUpdateResourceToGUID(List resourceGuid) throws Exception{
      Persistence pers = SyMUtil.getPersistence();
      DataObject dataObj = pers.get("ResourceToGUID", (Criteria)null);
      Iterator iter = resourceGuid.iterator();
      while(iter.hasNext()){
          Row r = new Row("ResourceToGUID");
          HashMap resGuHash = (HashMap)iter.next();
          Long resourceId = (Long)resGuHash.get("resourceId");
          String GUID = (String)resGuHash.get("GUID");
          r.set("RESOURCE_ID",resourceId);
          r.set("GUID",GUID);
          if(dataObj.findRow(r)== null){
            dataObj.addRow(r);
          }else{
            dataObj.updateRow(r);
          }

      }
      pers.update(dataObj);
  }

  /**
   * Resolves GUIDs to resource ids and saves the pairs in ResourceToGUID. The array is sized by
   * the resolved count and filled in the Hashtable's key order, so unresolved GUIDs are missing
   * and positions need not follow guidList. Example: three GUIDs with two resolved give an array
   * of length 2. A save failure is logged and rethrown.
   */
  public static Long[] getResourceIdFromGUID(List guidList,Long customerID,String domain,int restypRequired) throws Exception{
          ArrayList resGuid = new ArrayList();
          out.log(java.util.logging.Level.INFO,"going to resolve resids....................");
          int count = 0;
          Hashtable resIdHash = ADDataUpdator.getInstance().getResourceIdsForGUIDs(guidList, customerID,domain,restypRequired);
          out.log(Level.FINE,"Resource id from resolved for guid : "+resIdHash);
          Iterator guidIter = guidList.iterator();
          Long[] resArray = new Long[resIdHash.size()];
        for (Object data : resIdHash.keySet()) {
            String guid = (String) data;
                resArray[count] = (Long) resIdHash.get(guid);
                HashMap resGuHash = new HashMap();
                resGuHash.put("resourceId", resArray[count]);
                resGuHash.put("GUID", guid);
                resGuid.add(resGuHash);
                count ++;
          }
          try{
            addUpdateResourceToGUID(resGuid);
            return resArray;
          }catch(Exception e){
            out.log(Level.WARNING, "Exception occoured while updating ResourceToGUID....", e);
            throw e;
          }
        }

  /**
   * Get the list of collection ids to be updated
   */
  private static List getCollectionsInGroup(Long resId) {
        // Finds collections with COLLECTION_STATE 0 whose filter parameters name RESOURCE_GUID
        // with the group id as text; each entry maps platFormID, ApplyType, CollectionId and, when
        // present, IS_REPWINDOW_ENABLED. Although the joins are left joins, the criteria on
        // Collection excludes rows with no collection.
        List collectionIdList =  new ArrayList();
        try {
            out.log(  Level.INFO,"Entered getCollectionsInGroup....");
            String resourceId  = resId.toString();
            Criteria c1   = new Criteria(Column.getColumn("FilterComponentParams", "FC_PARAM_VALUE"), resourceId, QueryConstants.EQUAL);
            Criteria c2   = new Criteria(Column.getColumn("FilterComponentParams", "FC_PARAM_NAME"), "RESOURCE_GUID", QueryConstants.EQUAL);
            Criteria c3  = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(0), QueryConstants.EQUAL);
            Criteria cr  = c1.and(c2).and(c3);
            Table resourceTable = Table.getTable("FilterComponentParams");
            SelectQuery sq = new SelectQueryImpl(resourceTable);
            ArrayList colList = new ArrayList();
            colList.add(Column.getColumn("FilterComponentParams", "FILTER_COMP_EXPR_ID"));
            colList.add(Column.getColumn("FilterComponentParams", "FC_PARAM_VALUE"));
            colList.add(Column.getColumn("FilterComponentParams", "FC_PARAM_NAME"));
            colList.add(Column.getColumn("FilterComponentExpr", "FILTER_COMP_EXPR_ID"));
            colList.add(Column.getColumn("FilterComponentExpr", "FILTER_EXPRESSION_ID"));
            colList.add(Column.getColumn("FilterExpression", "FILTER_EXPRESSION_ID"));
            colList.add(Column.getColumn("FilterExpression", "FILTER_ID"));
            colList.add(Column.getColumn("FilterToCollection", "FILTER_ID"));
            colList.add(Column.getColumn("FilterToCollection", "COLLECTION_ID"));
            colList.add(Column.getColumn("Collection", "COLLECTION_ID"));
            colList.add(Column.getColumn("Collection", "APPLY_TYPE"));
            colList.add(Column.getColumn("Collection", "PLATFORM_ID"));
            colList.add(Column.getColumn("CollectionRWStatus", "COLLECTION_ID"));
            colList.add(Column.getColumn("CollectionRWStatus", "IS_REPWINDOW_ENABLED"));
            sq.addSelectColumns(colList);
            sq.setCriteria(cr);
            Join join1 = new Join("FilterComponentParams", "FilterComponentExpr", new String[]{"FILTER_COMP_EXPR_ID"}, new String[]{"FILTER_COMP_EXPR_ID"}, Join.LEFT_JOIN);
            Join join2 = new Join("FilterComponentExpr", "FilterExpression", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.LEFT_JOIN);
            Join join3 = new Join("FilterExpression", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.LEFT_JOIN);
            Join join4 = new Join("FilterToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN);
            Join join5 = new Join("Collection", "CollectionRWStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN);
            sq.addJoin(join1);
            sq.addJoin(join2);
            sq.addJoin(join3);
            sq.addJoin(join4);
            sq.addJoin(join5);
            Persistence per = (Persistence) BeanUtil.lookup("Persistence");
            DataObject data = per.get(sq);
            int cont = 0;
            Iterator doIterator = data.getRows("Collection");
            while (doIterator.hasNext()) {
                Row r = (Row) doIterator.next();
                Long temp = (Long) r.get("COLLECTION_ID");
                if (!collectionIdList.contains(temp)) {
                    HashMap collectionMap = new HashMap();
                    collectionMap.put("platFormID", (Integer) r.get("PLATFORM_ID"));
                    collectionMap.put("ApplyType", (Integer) r.get("APPLY_TYPE"));
                    collectionMap.put("CollectionId", temp);

                    Criteria collnCrit = new Criteria(
                            Column.getColumn("CollectionRWStatus", "COLLECTION_ID"),
                            temp, QueryConstants.EQUAL);
                    // The replication window status is read from the same data object; a missing
                    // row leaves the key out, which changeCollectionVersion treats as false.
                    Row r1 = data.getRow("CollectionRWStatus", collnCrit);
                    if (r1 != null) {
                        collectionMap.put("IS_REPWINDOW_ENABLED", (Boolean) r1.get("IS_REPWINDOW_ENABLED"));
                    }

                    collectionIdList.add(collectionMap);
                    cont++;
                }
            }
            out.log(Level.INFO,"Number of collections related to the group : " + cont);
        } catch (Exception e) {
            out.log(Level.WARNING,"Exception occoured in getCollectionsInGroup....", e);
        }
        return collectionIdList;
    }

  /**
   * Returns the collections mapped to the custom group through FilterComponentValue
   * @param resId : custom group resource id
   * @return
   */
  private static List getCollectionsInCustomGroup(Long resId) {
        // Same result shape as getCollectionsInGroup, but matches collections whose
        // FilterComponentValue ID is the group id and whose filter expression has FILTER_CLASS_ID
        // 16.
        List collectionIdList =  new ArrayList();
        try {
            out.log(  Level.INFO,"Entered getCollectionsInCustomGroup....");
            String resourceId  = resId.toString();
            Criteria c1   = new Criteria(Column.getColumn("FilterComponentValue", "ID"), resourceId, QueryConstants.EQUAL);
            Criteria c2   = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID"), Integer.valueOf(16), QueryConstants.EQUAL);
            Criteria c3  = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"),Integer.valueOf(0), QueryConstants.EQUAL);
            Criteria cr  = c1.and(c2).and(c3);
            Table resourceTable = Table.getTable("FilterComponentValue");
            SelectQuery sq = new SelectQueryImpl(resourceTable);
            ArrayList colList = new ArrayList();
            colList.add(Column.getColumn("FilterComponentValue", "FILTER_COMP_EXPR_ID"));
            colList.add(Column.getColumn("FilterComponentValue", "ID"));
            colList.add(Column.getColumn("FilterComponentValue", "FILTER_COMP_VALUE"));
            colList.add(Column.getColumn("FilterComponentExpr", "FILTER_COMP_EXPR_ID"));
            colList.add(Column.getColumn("FilterComponentExpr", "FILTER_EXPRESSION_ID"));
            colList.add(Column.getColumn("FilterExpression", "FILTER_EXPRESSION_ID"));
            colList.add(Column.getColumn("FilterExpression", "FILTER_ID"));
            colList.add(Column.getColumn("FilterToCollection", "FILTER_ID"));
            colList.add(Column.getColumn("FilterToCollection", "COLLECTION_ID"));
            colList.add(Column.getColumn("Collection", "COLLECTION_ID"));
            colList.add(Column.getColumn("Collection", "APPLY_TYPE"));
            colList.add(Column.getColumn("Collection", "PLATFORM_ID"));
            colList.add(Column.getColumn("CollectionRWStatus", "COLLECTION_ID"));
            colList.add(Column.getColumn("CollectionRWStatus", "IS_REPWINDOW_ENABLED"));
            sq.addSelectColumns(colList);
            sq.setCriteria(cr);
            Join join1 = new Join("FilterComponentValue", "FilterComponentExpr", new String[]{"FILTER_COMP_EXPR_ID"}, new String[]{"FILTER_COMP_EXPR_ID"}, Join.LEFT_JOIN);
            Join join2 = new Join("FilterComponentExpr", "FilterExpression", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.LEFT_JOIN);
            Join join3 = new Join("FilterExpression", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.LEFT_JOIN);
            Join join4 = new Join("FilterToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN);
            Join join5 = new Join("Collection", "CollectionRWStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN);
            sq.addJoin(join1);
            sq.addJoin(join2);
            sq.addJoin(join3);
            sq.addJoin(join4);
            sq.addJoin(join5);
            Persistence per = (Persistence)BeanUtil.lookup("Persistence");
            DataObject data = per.get(sq);
            int cont = 0;
            Iterator doIterator = data.getRows("Collection");
            while(doIterator.hasNext()){
                Row r = (Row)doIterator.next();
                Long temp = (Long)r.get("COLLECTION_ID");
                if(!collectionIdList.contains(temp)){
                    HashMap collectionMap = new HashMap();
                    collectionMap.put("platFormID",(Integer)r.get("PLATFORM_ID"));
                    collectionMap.put("ApplyType", (Integer)r.get("APPLY_TYPE"));
                    collectionMap.put("CollectionId", temp);

                    Criteria collnCrit = new Criteria(Column.getColumn("CollectionRWStatus", "COLLECTION_ID"),temp, QueryConstants.EQUAL);
                    // A missing CollectionRWStatus row leaves IS_REPWINDOW_ENABLED out of the map.
                    Row r1 = data.getRow("CollectionRWStatus",collnCrit);
                    if(r1 != null){
                      collectionMap.put("IS_REPWINDOW_ENABLED", (Boolean)r1.get("IS_REPWINDOW_ENABLED"));
                    }

                    collectionIdList.add(collectionMap);
                    cont++;
                }
            }
            out.log(  Level.INFO,"Number of collections related to the group : "+cont);
        }catch(Exception e){
           out.log( Level.WARNING,"Exception occoured in getCollectionsInCustomGroup....",e);
        }
        return collectionIdList;
    }
         
    /**
     * Bumps the target version of every active collection targeting the group, then updates
     * per-platform metadata files and finally the combined metadata. Flags per platform: [0]
     * ApplyType 1 without replication window, [1] other apply types without it, [2] ApplyType 1
     * with it, [3] other apply types with it. Example: a computer group (type 1) with one Mac
     * collection of ApplyType 1 and window enabled updates ComputerMacMetaDataRW, then
     * generateMetaData. Exceptions are logged and stop further updates.
     */
    public static void changeCollectionVersion(Long resId,Integer type,Long customerID, String domain){
        try{
            out.log(Level.INFO,"Entered changeCollectionVersion for resId : "+resId+" , customerID : "+customerID+" , domain : "+domain);
            List collectionIdList = getCollectionsInGroup(resId);
            out.log(Level.FINE,"Collection ids obtained : "+collectionIdList);
            List collIdmappedWithCG=getCollectionsInCustomGroup(resId);
            out.log(Level.FINE,"Collection ids obtained from new modeling: "+collIdmappedWithCG);
            // Collections from both filter models are merged; one found by both is processed
            // twice.
            collectionIdList.addAll(collIdmappedWithCG);
            boolean isApplyAll = false,isApplyOnce=false, isAORWWnabled = false,isAARWWnabled = false;
            int platFormID=1;
            HashMap<Integer, boolean[]> platformFlags = new HashMap<Integer, boolean[]>();
            out.log(Level.INFO,"Version to be updated for the collections => "+collectionIdList);
            Iterator iter = collectionIdList.iterator();
            while(iter.hasNext()){
                HashMap collection=(HashMap)iter.next();
                Long collectionId=(Long) collection.get("CollectionId");
                Integer ApplyType=(Integer) collection.get("ApplyType");
                // The flags are kept per platform, so each platform's file names are selected
                // below. With an empty list no platform is recorded and nothing is updated.
                platFormID=(Integer)collection.get("platFormID");
                boolean[] flags = platformFlags.get(platFormID);
                if(flags == null){
                    flags = new boolean[4];
                    platformFlags.put(platFormID, flags);
                }

                Boolean isRWEnabled = Boolean.FALSE;
                if(collection.get("IS_REPWINDOW_ENABLED") != null){
                    isRWEnabled = (Boolean) collection.get("IS_REPWINDOW_ENABLED");
                }
                // Every collection's target version is updated before its flags are set.
                ConfigHandler.getInstance().updateTargetVersion(collectionId,Boolean.TRUE,Boolean.FALSE);
                // ApplyType 1 selects the plain files; any other value selects the AA files.
                if(ApplyType.equals(new Integer(1))){
                    if(isRWEnabled){
                        flags[2]=true;
                    }else{
                        flags[0]=true;
                    }
                }else{
                if(isRWEnabled){
                    flags[3]=true;
                }else{
                    flags[1]=true;
                }
            }

        }

        DCMetaDataUtil dcMetaDataUtil=DCMetaDataUtil.getInstance();
        // One pass per platform seen in the collections, each with its own name set.
        for(Map.Entry<Integer, boolean[]> platformEntry : platformFlags.entrySet()){
        platFormID = platformEntry.getKey();
        isApplyOnce = platformEntry.getValue()[0];
        isApplyAll = platformEntry.getValue()[1];
        isAORWWnabled = platformEntry.getValue()[2];
        isAARWWnabled = platformEntry.getValue()[3];
                String userMeta = "UserMetaData";
        String userAAMeta = "UserAAMetaData";
        String computerMeta =   "ComputerMetaData";
        String computerAAMeta ="ComputerAAMetaData";
        String userMetaRW = "UserMetaDataRW";
        String userAAMetaRW = "UserAAMetaDataRW";
        String computerMetaRW =   "ComputerMetaDataRW";
        String computerAAMetaRW ="ComputerAAMetaDataRW";
        // Platforms other than MAC_PF and LINUX_PF keep the default file names.
        if(platFormID==ConfigConstants.MAC_PF){

            userMeta = "UserMacMetaData";
            userAAMeta = "UserMacAAMetaData";
            computerMeta =   "ComputerMacMetaData";
            computerAAMeta ="ComputerMacAAMetaData";
            userMetaRW = "UserMacMetaDataRW";
            userAAMetaRW = "UserMacAAMetaDataRW";
            computerMetaRW =   "ComputerMacMetaDataRW";
            computerAAMetaRW ="ComputerMacAAMetaDataRW";
        }
        else if(platFormID==ConfigConstants.LINUX_PF){

            userMeta = "UserLinuxMetaData";
            userAAMeta = "UserLinuxAAMetaData";
            computerMeta =   "ComputerLinuxMetaData";
            computerAAMeta ="ComputerLinuxAAMetaData";
            userMetaRW = "UserLinuxMetaDataRW";
            userAAMetaRW = "UserLinuxAAMetaDataRW";
            computerMetaRW =   "ComputerLinuxMetaDataRW";
            computerAAMetaRW ="ComputerLinuxAAMetaDataRW";
        }



        if(isApplyOnce){

            // Group type 2 selects the user files; any other type selects the computer files.
            if(type.equals(new Integer(2))){
            dcMetaDataUtil.addOrUpdateMetaData(userMeta, customerID.longValue(), domain);
            }else{
               dcMetaDataUtil.addOrUpdateMetaData(computerMeta, customerID.longValue(), domain);
            }
        }
        if(isApplyAll){

                if(type.equals(new Integer(2))){
                   dcMetaDataUtil.addOrUpdateMetaData(userAAMeta, customerID.longValue(), domain);
            }else{
                dcMetaDataUtil.addOrUpdateMetaData(computerAAMeta, customerID.longValue(), domain);
            }
        }
        if(isAORWWnabled){
            if(type.equals(new Integer(2))){
                dcMetaDataUtil.addOrUpdateMetaData(userMetaRW, customerID.longValue(), domain);
            }else{
                dcMetaDataUtil.addOrUpdateMetaData(computerMetaRW, customerID.longValue(), domain);
            }
        }
        if(isAARWWnabled){
            if(type.equals(new Integer(2))){
                dcMetaDataUtil.addOrUpdateMetaData(userAAMetaRW, customerID.longValue(), domain);
            }else{
                dcMetaDataUtil.addOrUpdateMetaData(computerAAMetaRW, customerID.longValue(), domain);
            }
        }
        }
        // The combined metadata is generated only once, and only if at least one of the specific
        // files above was updated: every recorded platform has at least one of its flags set.
        if(!platformFlags.isEmpty()){
             dcMetaDataUtil.generateMetaData(customerID, domain);
        }

        }catch(Exception e){
            out.log(Level.WARNING,"Exception occoured in changeCollectionVersion....",e);
        }
    }


    /**
     * Same as the three-argument form with no login restriction.
     */
    public static List getGroupsInList(String domainName,String groupType) {
        return getGroupsInList(domainName,groupType,null);
    }

    /**
     * Lists custom group resources (RESOURCE_TYPE 101) sorted by name, optionally by domain and
     * group type, and, for technicians, only the groups mapped to them. Each entry is built by
     * setCGroupDetails, including a member count. Errors are logged and an empty list returned.
     */
    public static List getGroupsInList(String domainName,String groupType,Long loginID) {
        List groupList = new ArrayList();
        Properties grpProperties = null;
        try {
            Criteria constantCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(101), QueryConstants.EQUAL);
            Criteria criteria = constantCriteria;
            if (domainName != null && !domainName.equals("")) {
                // The domain goes through LIKE, so SQL wildcards in domainName match several
                // domains.
                Criteria domainCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.LIKE, false);
                criteria = domainCriteria.and(constantCriteria);
            }

            if (groupType != null && !groupType.equals("")) {
                // Only the exact string "User" selects type 2; any other non-empty value,
                // including "user", selects type 1.
                Integer groupTypeInt = new Integer(1);
                if (groupType.equals("User")) {
                    groupTypeInt = new Integer(2);
                }
                // Filtering on GROUP_TYPE drops Resource rows that the left join left without a
                // CustomGroup row.
                criteria = criteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), groupTypeInt, QueryConstants.EQUAL));
            }

            Table resourceTable = Table.getTable("Resource");
            SelectQuery sq = new SelectQueryImpl(resourceTable);
            ArrayList colList = new ArrayList();
            colList.add(Column.getColumn("Resource", "RESOURCE_ID"));
            colList.add(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            colList.add(Column.getColumn("Resource", "RESOURCE_TYPE"));
            colList.add(Column.getColumn("Resource", "NAME"));
            colList.add(Column.getColumn("CustomGroup", "RESOURCE_ID"));
            colList.add(Column.getColumn("CustomGroup", "GROUP_TYPE"));
            colList.add(Column.getColumn("CustomGroup", "GROUP_CATEGORY"));

            sq.addSelectColumns(colList);
            SortColumn sortCol = new SortColumn("Resource", "NAME", true);
            sq.addSortColumn(sortCol);
            Join join1 = new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);
            sq.addJoin(join1);

            // The restriction applies when a login is given, the user lacks the
            // All_Managed_Computer role and the request is not for user groups; the check here
            // ignores case, unlike the "User" check above.
            if(loginID != null && !DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer") && (groupType == null || !groupType.equalsIgnoreCase("User"))){//not administrator
                 //If the role is technician join with the resource and get the custom group which is appliable to the profile user
                Join join2 = new Join("CustomGroup", "UserCustomGroupMapping", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN);
                sq.addJoin(join2);
                criteria = criteria.and(new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL)); 
            }
            sq.setCriteria(criteria);
            out.log(Level.FINE," getGroupsInList Criteria : "+criteria);
            groupList = setCGroupDetails(sq); 
            out.log(Level.FINE, "List obtained from db : "+groupList);
        } catch(Exception e){
            out.log(Level.WARNING, "Exception occoured in getGroupsInList....", e);
        }
        return groupList;
    }


    /**
     * Hands the customer and domain to the asynchronous inactive group task; the work happens
     * after this returns.
     */
    public static void createInactiveGroups(Long customerID,String domainName) throws SyMException {
        out.log(Level.INFO,"Going to add inactive groups for customerID : "+customerID+" , domain : "+domainName);
        createInactiveGroupThread(customerID, domainName);
    }

    /**
     * Runs the query and builds one Properties per row with the resource id as objectGUID, name,
     * category and a member count from a separate getGroupMemberCount query. Properties rejects
     * null values, so a row without a GROUP_CATEGORY stops the loop and the entries built so far
     * are returned.
     */
    public static List setCGroupDetails(SelectQuery sq) {
        List groupList = new ArrayList();
        Properties grpProperties = null;
		RelationalAPI relapi=RelationalAPI.getInstance();
		Connection conn=null;
        try{
		conn=relapi.getConnection();
		DataSet ds = relapi.executeQuery(sq,conn);
		while (ds.next()) {
		grpProperties = new Properties();
		grpProperties.put("objectGUID", ds.getValue("RESOURCE_ID"));
		grpProperties.put("name", (String) ds.getValue("NAME"));
                grpProperties.put("category", (Integer) ds.getValue("GROUP_CATEGORY"));
		// Member count of the group
		Long resourceId = (Long)ds.getValue("RESOURCE_ID");
		CustomGroupingHandler customGroup = new CustomGroupingHandler();
		int memberCount = customGroup.getGroupMemberCount(resourceId);
		grpProperties.put("memberCount", memberCount);
		groupList.add(grpProperties);
		}
		ds.close();
	}catch(Exception ex){
	    out.log(Level.WARNING, "Exception occoured in setCGroupDetails....", ex);
	}finally{
	// Close errors are ignored so the list is still returned.
	try{
	   if(conn!=null){
	    conn.close();
	    }
	}catch(Exception e){
	    }
     }
        return groupList;
    }
 
    /**
     * Schedules InactiveGroupAdder asynchronously; a null or empty domain only logs, and a
     * scheduling failure is wrapped in SyMException 1001.
     */
    private static void createInactiveGroupThread(Long customerID,String domainName) throws SyMException{
        try {
            out.log(Level.INFO,"Going to create inactive custom group for customerID : "+customerID+" , domain: "+domainName);
			if(domainName != null && !domainName.equals("")){ 
                Properties prop = new Properties();
                prop.put("customerID", customerID);
                prop.put("domainName", domainName);
    		HashMap taskInfoMap = new HashMap();
    		taskInfoMap.put("taskName","DCInactiveGroup");
    		taskInfoMap.put("schedulerTime", System.currentTimeMillis());

            out.log(Level.FINE, "Properties  is passed to Scheduler.executeAsynchronously(): "+prop);
    		ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.admin.InactiveGroupAdder",taskInfoMap,prop); 
			}else{
			out.log(Level.INFO,"Invalid domain name....");
			}
        }catch(Exception ex){
			throw new SyMException(1001,ex);
        }
    } 

  /**
   * Same as the three-argument form without excluding static unique members.
   */
  public static void filterNonManagedComputers(Map ouDetailsMap, String domainName) throws Exception {
      filterNonManagedComputers(ouDetailsMap, domainName, false);
  }

  /**
   * Replaces the computer list stored under key 1 with only the names that are managed computers
   * in the domain, rechecked in batches of 150 names by an IN query. The free edition requires the
   * installed status; otherwise the scope criteria applies. With isUniqueGroup, names already in a
   * static unique group are dropped. A failing batch is logged and contributes none of its names,
   * or only those added before the error.
   */
  public static void filterNonManagedComputers(Map ouDetailsMap, String domainName, Boolean isUniqueGroup) throws Exception {
      out.log(Level.INFO,"Getting only managed domain computers...");
      List newList = new ArrayList();
      Integer selectType = new Integer(1);
      List valueList = (List) ouDetailsMap.get(selectType);
      out.log(Level.FINE, "Computer names present : "+valueList);
      // A missing list under key 1 throws here, before the try blocks.
      int count = valueList.size();
      int maxArraySize = 150;
      List nonManagedList = new ArrayList();
      List uniQueCGMember = new ArrayList();
      if(isUniqueGroup){
      	uniQueCGMember = getUniqueGroupMemberName();
      }
      List uniList = new ArrayList();
      // Example: 320 names give batches 0 to 150, 150 to 300 and 300 to 320, the last one
      // shortened by remaining.
      for (int j = 0; j < count; j += maxArraySize) {
          try {
              int toIndexDisplacement = maxArraySize;
              int remaining = count - j;
              if (remaining < maxArraySize) {
                  toIndexDisplacement = remaining;
              }
              int toIndex = j + toIndexDisplacement;
              List<Properties> subList = valueList.subList(j,toIndex);
              int subSize = subList.size();
              String names[] = new String[subSize];
              ArrayList inactiveNames = new ArrayList();
              for (int i = 0; i < subSize; i++) {
                  Properties prop = subList.get(i);
                  String searchName = (String) prop.get("name");
                  names[i] = searchName;
                  inactiveNames.add(searchName);
              }
              Table managedComp = Table.getTable("ManagedComputer");
              SelectQuery sq = new SelectQueryImpl(managedComp);
              sq.addSelectColumn(Column.getColumn(null, "*"));
              sq.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
              Criteria checkManagedList = new Criteria(Column.getColumn("Resource", "NAME"), names, QueryConstants.IN, false);
              checkManagedList = checkManagedList.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false));
              if (FreeEditionHandler.getInstance().isFreeEdition()) {
                  checkManagedList = checkManagedList.and(SoMUtil.getInstance().getInstallationStatusCriteria(SoMUtil.INSTALLED));
              } else {
                  checkManagedList = checkManagedList.and(SoMUtil.getInstance().getScopeCriteria());
              }
              sq.setCriteria(checkManagedList);

              
              DataObject managedDO = SyMUtil.getPersistence().get(sq);

              Iterator iter = managedDO.getRows("Resource");
              while (iter.hasNext()) {
                  Row row = (Row) iter.next();
                  String name = (String) row.get("NAME");
                  Long resource_id = (Long) row.get("RESOURCE_ID");
                  Properties computerProp = new Properties();
                  computerProp.put("name", name);
                  computerProp.put("type", selectType.toString());
                  // The matched Properties carry type "1" and the resource id as objectGUID in
                  // place of whatever the caller had.
                  computerProp.put("objectGUID", resource_id.toString());
                  // The check is by name only, taken from every static unique group regardless of
                  // domain.
                  if(!uniQueCGMember.contains(name)){
                  	newList.add(computerProp);
                  }else{
                  	uniList.add(name);
                  }
                  inactiveNames.remove(name);
              }
              nonManagedList.addAll(inactiveNames);
          } catch (Exception e) {
              out.log(Level.INFO, "Exception in getting the valid list...");
          }
      }
      // The caller's map is changed in place; the old list under key 1 is replaced.
      ouDetailsMap.put(selectType, newList);

  }

  /**
   * Removes one resource from every group and regenerates the affected groups' files and metadata.
   * The affected groups are looked up first, while the resource is still a member, and that list
   * drives the regeneration. Exceptions are logged.
   */
  public void removeResourceAndGenerateXML(Long customerID, Long resourceId,String domainName) {
        try {
            //Get the resource id and delete from all the groups
            List cgDetailsList = DCMetaDataUtil.getInstance().getCGIdsForResourceIds(new Long[]{resourceId});

            removeResourcesFromAllGrp(new Long[]{resourceId});

            generateJSONForResourceIds(cgDetailsList);

            //Generate only for the cg getIds 
            String isCGNewFlow = SyMUtil.getSyMParameter("isCGNewFlow");
            // Old flow rebuilds the domain's combined metadata once; the new flow rebuilds
            // CGMetaData per affected group entry.
            if (isCGNewFlow != null && !isCGNewFlow.equalsIgnoreCase("true")) {
                DCMetaDataUtil.getInstance().generateCustomGroupsMetaData(customerID, domainName);
            }else{
                generateCGAndMetadataForResourceIds(cgDetailsList);
            }
            out.log(Level.INFO, "custom group files are regenerated since resource is removed");
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while generating custom group xml with resource id : " + customerID + " removed", e);
        }
    } 

  /**
   * Moves group memberships from oldResourceId to resoureID and regenerates those groups' files.
   * Groups already holding the new id are skipped, and when the new id already sits in a static
   * unique group, static unique groups are skipped too. Example: old 10 in groups A and B, new 20
   * in B, so only A's row is rewritten to 20. Exceptions are logged.
   */
  public void updateResourceAndGenerateXML(Long customerID, Long oldResourceId, String domainName, Long resoureID) {
          try {
            
              List oldResourceIDsCGDetailList = DCMetaDataUtil.getInstance().getCGIdsForResourceIds(new Long[]{oldResourceId});
              List oldCGId = DCMetaDataUtil.getInstance().getCGIdListFromDetailsList(oldResourceIDsCGDetailList);
              List newResourceIDsCGDetailList = DCMetaDataUtil.getInstance().getCGIdListFromDetailsList(DCMetaDataUtil.getInstance().getCGIdsForResourceIds(new Long[]{resoureID}));
              
              /**
               * This eliminates the CG where we have both old and new resource ID
               */
              oldCGId.removeAll(newResourceIDsCGDetailList);
              
              SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
              selectQuery.addJoin(new Join("CustomGroupMemberRel", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
              selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "*"));
              Criteria crt = new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), oldResourceId, QueryConstants.EQUAL);
              crt = crt.and(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), oldCGId.toArray(new Long[oldCGId.size()]), QueryConstants.IN));
              // hasStaticUniqueGroup sets its own criteria on this same query, so it must run
              // before the setCriteria call below, which overwrites it.
              if(hasStaticUniqueGroup(selectQuery,resoureID)){
              	  crt = crt.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"),Integer.valueOf(CustomGroupingHandler.CUSTOM_GROUP_CTGY_STATIC_UNIQUE), QueryConstants.NOT_EQUAL));
              }
              selectQuery.setCriteria(crt);

              DataObject DO = SyMUtil.getPersistence().get(selectQuery);

              // Files are regenerated only when at least one row was rewritten, using the old
              // resource's group list.
              if (DO != null && !DO.isEmpty()) {
                  Iterator item = DO.getRows("CustomGroupMemberRel");
                  
                  while (item.hasNext()) {
                      Row row = (Row) item.next();
                      row.set("MEMBER_RESOURCE_ID", resoureID);
                      DO.updateRow(row);
                  }

                  SyMUtil.getPersistence().update(DO);
                  
                  generateJSONForResourceIds(oldResourceIDsCGDetailList);

                  //Generate only for the cg getIds 
                  String isCGNewFlow = SyMUtil.getSyMParameter("isCGNewFlow");
                  if (isCGNewFlow != null && !isCGNewFlow.equalsIgnoreCase("true")) {
                      DCMetaDataUtil.getInstance().generateCustomGroupsMetaData(customerID, domainName);
                  }else{
                      generateCGAndMetadataForResourceIds(oldResourceIDsCGDetailList);
                  }
                  out.log(Level.INFO, "Custom group files are regenerated since resource is updated");
              }
          } catch (Exception e) {
              out.log(Level.WARNING, "Exception while generating custom group xml with resource id : " + customerID + " removed", e);
          }
  }

  /**
   * Replaces the given query's criteria with one for a member in a static unique group and reports
   * whether any row matches; errors return false.
   */
  private boolean hasStaticUniqueGroup(SelectQuery selectQuery, Long resourceId) throws Exception{
  	try{
  		Criteria crt = new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
        crt = crt.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"),Integer.valueOf(CustomGroupingHandler.CUSTOM_GROUP_CTGY_STATIC_UNIQUE), QueryConstants.EQUAL));
        selectQuery.setCriteria(crt);
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        if(dataObject != null && !dataObject.isEmpty()){
        	return true;
        }
  	}catch(Exception ex){
  		out.log(Level.WARNING,"Exception while checking resourceID has static unique group...",ex);
  	}
  	return false;
  	
  }

  /**
   * Counts a group's members with COUNT grouped by group; for a computer group only members that
   * are managed computers within scope count. Example: three members, one not managed, gives 2. No
   * row or any error gives 0.
   */
  public static int getGroupMemberCount(Long resID) {
        int memberCount = 0;
        try {
            SelectQuery memberCountQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            Column memberCol = new Column("CustomGroupMemberRel", "MEMBER_RESOURCE_ID");
            Column groupCol = new Column("CustomGroupMemberRel", "GROUP_RESOURCE_ID");

            Column memberCountCol = memberCol.count();
            memberCountCol.setColumnAlias("MEMBER_COUNT");
            memberCountQuery.addSelectColumn(memberCountCol);
            Criteria cri = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), resID, QueryConstants.EQUAL);

            Integer groupType = (Integer)DBUtil.getValueFromDB("CustomGroup", "RESOURCE_ID", resID, "GROUP_TYPE");
            if (groupType != null && groupType.intValue() == CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER) {
                memberCountQuery.addJoin(new Join("CustomGroupMemberRel", "ManagedComputer", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                cri = cri.and(SoMUtil.getInstance().getScopeCriteria());
            }

            memberCountQuery.setCriteria(cri);
            List list = new ArrayList();
            list.add(groupCol);
            GroupByClause groupBy = new GroupByClause(list);
            memberCountQuery.setGroupByClause(groupBy);

            Connection conn = null;
            DataSet ds = null;
            try {         
                conn = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery(memberCountQuery,conn);
                // Grouping by one group id yields at most one row.
                if (ds.next()) {
                    memberCount = (Integer) ds.getValue("MEMBER_COUNT");
                }
            } catch (Exception ex) {
                out.log(Level.WARNING, "Exception in getGroupMemberCount", ex);

            }finally {
                if(ds != null) {
                    ds.close();
                } 
                try {
                    if(conn != null){
                        conn.close();
                    }
                } catch(Exception ex){
                        out.log(Level.WARNING, "Exception occoured in closeConnection....", ex);
                }

            }

         } catch (Exception e) {
             out.log(Level.WARNING, "Exception occoured in getGroupMemberCount....", e);
         }
       return memberCount;
    }

    /**
     * Counts members of every computer group at once, keyed by group id, with the same managed and
     * scope rules as getGroupMemberCount. A group with no counted members has no row, so it is
     * missing from the table rather than stored as 0.
     */
    public Hashtable<Long,Integer> getComputerGroupMemberCount() {
        Hashtable<Long,Integer> memberCountList = new Hashtable<Long, Integer>();
        try {
            SelectQuery memberCountQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            Column memberCol = new Column("CustomGroupMemberRel", "MEMBER_RESOURCE_ID");
            Column groupCol = new Column("CustomGroupMemberRel", "GROUP_RESOURCE_ID");
            Column resCol = new Column("CustomGroup", "RESOURCE_ID");

            Column memberCountCol = memberCol.count();
            memberCountCol.setColumnAlias("MEMBER_COUNT");
            memberCountQuery.addSelectColumn(memberCountCol);
            memberCountQuery.addSelectColumn(resCol);
            memberCountQuery.addJoin(new Join("CustomGroupMemberRel", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria cri = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"),Integer.valueOf(CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER), QueryConstants.EQUAL);

            memberCountQuery.addJoin(new Join("CustomGroupMemberRel", "ManagedComputer", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            cri = cri.and(SoMUtil.getInstance().getScopeCriteria());

            memberCountQuery.setCriteria(cri);
            List list = new ArrayList();
            list.add(groupCol);
            // Both group id columns are in GROUP BY because CustomGroup.RESOURCE_ID is selected
            // beside the COUNT.
            list.add(resCol);
            GroupByClause groupBy = new GroupByClause(list);
            memberCountQuery.setGroupByClause(groupBy);
            Connection conn = null;
            DataSet ds = null;
            try {
                conn = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery(memberCountQuery,conn);
                while(ds.next()) {
                    memberCountList.put((Long) ds.getValue("RESOURCE_ID"),(Integer) ds.getValue("MEMBER_COUNT"));
                }
            } catch (Exception ex) {
                out.log(Level.WARNING, "Exception in getGroupMemberCount", ex);
            }finally {
                if(ds != null) {
                    ds.close();
                }
                closeConnection(conn);
            }
         } catch (Exception e) {
             out.log(Level.WARNING, "Exception occoured in getGroupMemberCount....", e);
         }
       return memberCountList;
    }

    /**
     * Closes a connection if one is given; close errors are logged, not thrown.
     */
    @Override
    public void closeConnection(Connection conn){
        try{
             if(conn != null) {
                conn.close();
            }
        } catch(Exception ex){
            out.log(Level.WARNING, "Exception occoured in closeConnection....", ex);
        }
    }
   
  
  /**
   * Returns id and name of groups mapped to users, sorted by name. With a null groupType no
   * criteria is set at all, so loginID is ignored and mapped groups of all users are read. Returns
   * null when nothing is found or on error, not an empty list.
   */
  public static List getUserMappedCustomGroups(Integer groupType, Long loginID) {		
        List customGpList = null;	
        try{ 
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));

            // Join Table
            selectQuery.addJoin(new Join("Resource", "CustomGroup",
                    new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
                    Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CustomGroup", "UserCustomGroupMapping", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));

            // Set Criteria
            if(groupType != null)
            {
                Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"),groupType, QueryConstants.EQUAL);
                Criteria userCriteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                criteria = criteria.and(userCriteria);
                selectQuery.setCriteria(criteria);
            }

            // Sort By Name
            SortColumn sortCol = new SortColumn(Column.getColumn("Resource", "NAME"), true);
            selectQuery.addSortColumn(sortCol);

            // Select all fields
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));

            out.log(Level.FINE,"Select Query to get Custom Group : " + selectQuery);

            // Get DO
            DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
            out.log(Level.FINE,"DataObject Obtained : " + dobj);

            if (!dobj.isEmpty() && (dobj.containsTable("Resource"))) {
                customGpList = new ArrayList();
                Iterator iterator = dobj.getRows("Resource");
                while(iterator.hasNext()){
                    Row row = (Row)iterator.next();
                    Hashtable customGpHash = new Hashtable();
                    customGpHash.put("CUSTOM_GP_ID", row.get("RESOURCE_ID"));
                    customGpHash.put("CUSTOM_GP_NAME", row.get("NAME"));
                    customGpList.add(customGpHash);
                }
            }
        }catch(Exception e){
            out.log(Level.WARNING, "Exception occoured in getCustomGroups....", e);
        }
         out.log(Level.FINE, "Custom group list for group type "+groupType+" is : "+customGpList);
         out.log(Level.INFO, "Custom Groups Defined for Group Type "+groupType+" has been fetched");
         return customGpList;
    }
   /**
    * Returns the names of resources that are members of any static unique group, with each
    * non-null extra criteria ANDed in; errors return the names collected so far.
    */
   public static List getUniqueGroupMemberName(Criteria ...constrains){
    List customGpList = new ArrayList();
    try{
    	Table resourceTable = Table.getTable("Resource");
    	SelectQuery sq = new SelectQueryImpl(resourceTable);
    	sq.addSelectColumn(Column.getColumn(null, "*"));

    	sq.addJoin(new Join("Resource","CustomGroupMemberRel",new String[]{"RESOURCE_ID"},new String[]{"MEMBER_RESOURCE_ID"},Join.INNER_JOIN));
    	sq.addJoin(new Join("CustomGroupMemberRel","CustomGroup",new String[]{"GROUP_RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
    	Criteria criteria = new Criteria(Column.getColumn("CustomGroup","GROUP_CATEGORY"),Integer.valueOf(CustomGroupingHandler.CUSTOM_GROUP_CTGY_STATIC_UNIQUE),QueryConstants.EQUAL);
    	if(constrains.length > 0){
    		for(Criteria c : constrains){
    			if(c != null){
    				criteria = criteria.and(c);
    			}
    		}
    	}
    	sq.setCriteria(criteria);
    	DataObject dObj = SyMUtil.getPersistence().get(sq);
    	Iterator iter = dObj.getRows("Resource");
    	while(iter.hasNext()){
    		Row row = (Row)iter.next();
    		String name = (String)row.get("NAME");
            customGpList.add(name);
    	}
    }catch(Exception e){
    	out.log(Level.WARNING, "Exception occoured in getUniqueGroupMemberName....", e);
    }
  return customGpList;
  }

  
  /**
   * Creates the not-editable static unique computer group under the default customer and dummy
   * domain; addGroup stores it with category 5.
   */
  public static void createDummyStaticUniqueCGForPatchEdition(){
  	com.me.devicemanagement.framework.server.customgroup.CustomGroupDetails cgDetails = new com.me.devicemanagement.framework.server.customgroup.CustomGroupDetails();
  	cgDetails.groupType = new Integer(1);
  	cgDetails.customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
  	cgDetails.domainName = DUMMY_DOMAIN;
  	cgDetails.isStaticUniqueCG = Boolean.TRUE;
  	cgDetails.groupName = DUMMY_STATIC_UNIQUE_CG;
	cgDetails.isEditable = Boolean.FALSE;
  	CustomGroupFactory.getCGObject().addGroup(cgDetails);
  }

  /**
   * Creates the customer's all-computers group (type 1); isAllComputerGroup makes addGroup store
   * category 10 and skip members and criteria.
   */
  public static void createAllManagedComputersGroup(Long customerId){
    com.me.devicemanagement.framework.server.customgroup.CustomGroupDetails cgDetails = new com.me.devicemanagement.framework.server.customgroup.CustomGroupDetails();
    cgDetails.groupType = new Integer(1);
    cgDetails.customerId = customerId;
    cgDetails.domainName = DUMMY_CRITERIA_GROUP_DOMAIN;
    cgDetails.isAllComputerGroup = Boolean.TRUE;
    cgDetails.groupName = ALL_COMPUTERS_GROUP;
	cgDetails.isEditable = Boolean.FALSE;
	CustomGroupFactory.getCGObject().addGroup(cgDetails);
  }
  /**
   * Sets the same isAllComputerGroup flag for the users group, so it also gets category 10; only
   * GROUP_TYPE 2 tells it apart, which is what getAllManagedGroupResourceId filters on.
   */
  public static void createAllManagedUsersGroup(Long customerId){
    com.me.devicemanagement.framework.server.customgroup.CustomGroupDetails cgDetails = new com.me.devicemanagement.framework.server.customgroup.CustomGroupDetails();
    cgDetails.groupType = new Integer(2);
    cgDetails.customerId = customerId;
    cgDetails.domainName = DUMMY_CRITERIA_GROUP_DOMAIN;
    cgDetails.isAllComputerGroup = Boolean.TRUE;
    cgDetails.groupName = ALL_USERS_GROUP;
    cgDetails.isEditable = Boolean.FALSE;
    CustomGroupFactory.getCGObject().addGroup(cgDetails);
  }

  /**
   * Sets IS_EDITABLE on the CustomGroup row of every group whose Resource is named
   * DUMMY_STATIC_UNIQUE_CG, looking the CustomGroup up with the Resource row; groups without a
   * CustomGroup row are skipped.
   */
  public static void updateDeleteOptionForEvaluvationCG(Boolean isEditable){
	  try{
	  	 SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
	     selectQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
         selectQuery.addSelectColumn(Column.getColumn("Resource", "*"));
         Criteria criteria = new Criteria(Column.getColumn("Resource","NAME"),DUMMY_STATIC_UNIQUE_CG,QueryConstants.EQUAL);
         selectQuery.setCriteria(criteria);

         DataObject dObj = SyMUtil.getPersistence().get(selectQuery);
         Iterator iter = dObj.getRows("Resource");
         while(iter.hasNext()){
         	Row row = (Row)iter.next();
         	long resourceId = (Long)row.get("RESOURCE_ID");
          	DataObject cgDO = SyMUtil.getPersistence().get("CustomGroup",row);
         	Row cgRow = cgDO.getRow("CustomGroup");
         	if (cgRow!=null)
            {
                cgRow.set("IS_EDITABLE", isEditable);
                cgDO.updateRow(cgRow);
                SyMUtil.getPersistence().update(cgDO);
            }
         }	
	  }catch(Exception e){
	  	out.log(Level.WARNING, "Exception occoured in updateDummyStaticUniqueCGForPatchEdition....", e);
	  }
  }

    /**
     * Reads a group's Resource, CustomGroup and member rows by group id; the inner join to
     * CustomGroupMemberRel returns an empty data object for a group with no members.
     */
    private DataObject getCustomGroupDO(Long resourceID) throws DataAccessException{
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Resource"));
        sq.addSelectColumn(Column.getColumn(null, "*"));
        sq.addJoin(new Join("Resource","CustomGroupMemberRel",new String[]{"RESOURCE_ID"},new String[]{"GROUP_RESOURCE_ID"},Join.INNER_JOIN));
        sq.addJoin(new Join("CustomGroupMemberRel","CustomGroup",new String[]{"GROUP_RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
        sq.setCriteria(new Criteria(new Column("CustomGroup","RESOURCE_ID"), resourceID,QueryConstants.EQUAL));
        DataObject cgDO =  SyMUtil.getPersistence().get(sq);
        return cgDO;
    }

    /**
     * Removes the given ids from a static group's members by calling updateGroup with the
     * remaining ones. groupName stays null, so updateGroup skips the rename step. Example: members
     * [1,2,3] minus [2,9] leaves [1,3]. A group with no member rows or a criteria group (category
     * 2) is not updated, and the returned details show what was built.
     */
    public CustomGroupDetails deleteMemberResourcesForCG(Long cgID,Long[] resourceIdsToRemove){
        CustomGroupDetails cgDetails = new CustomGroupDetails();
        try {
            DataObject cgDO = getCustomGroupDO(cgID);
            if(cgDO!=null&&!cgDO.isEmpty()){
            Row cgRow = cgDO.getRow("CustomGroup");
            Row resRow = cgDO.getRow("Resource");
            cgDetails.groupType = (Integer)cgRow.get("GROUP_TYPE");
            cgDetails.customerId = (Long)resRow.get("CUSTOMER_ID");
            cgDetails.domainName = (String)resRow.get("DOMAIN_NETBIOS_NAME");
            List<Long> cgMemberResourceIDs = DBUtil.getColumnValuesAsList(cgDO.getRows("CustomGroupMemberRel"), "MEMBER_RESOURCE_ID");
            List listOfResIDsToRemove = Arrays.asList(resourceIdsToRemove);
            out.log(Level.INFO, " Removing resourceIDs "+listOfResIDsToRemove+" from CG ID "+cgID);
            // Ids that are not members are simply ignored by removeAll.
            cgMemberResourceIDs.removeAll(listOfResIDsToRemove);
            cgDetails.resourceIds = cgMemberResourceIDs.toArray(new Long[cgMemberResourceIDs.size()]);
            cgDetails.resourceIdStr = String.valueOf(cgID);
            int groupCategory = (Integer)cgRow.get("GROUP_CATEGORY");
            cgDetails.isCriteriaCG = (groupCategory == 2);
            cgDetails.isStaticUniqueCG = (groupCategory == CUSTOM_GROUP_CTGY_STATIC_UNIQUE);
            cgDetails.groupDescription = (String)cgRow.get("DESCRIPTION");
            if(!cgDetails.isCriteriaCG) {
                out.log(Level.INFO, "Updating the Group invoked from deleteMemberResourcesForCG");
                updateGroup(cgDetails);
            }
            }
        } catch (DataAccessException ex) {
            out.log(Level.SEVERE, "Exception in deleting Member resources for Custom Group ID "+cgID, ex);
        } catch (Exception ex) {
            Logger.getLogger(CustomGroupingHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        return cgDetails;
    }    
    
    /**
     * Returns the distinct group ids holding any of the given resources.
     */
    public List getAllCGResourceIsMemberOf(Long[] resourceIDs) throws Exception{
         return DBUtil.getDistinctColumnValue("CustomGroupMemberRel","GROUP_RESOURCE_ID",new Criteria(new Column("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"),resourceIDs,QueryConstants.IN));
    }

    /**
     * Returns the SQL stored for a criteria group in ACSQLString, or the default computer view SQL
     * when none is stored; on any error the empty string is returned.
     */
    public String getDCGSQLQuery(long customGroupId) {
        try {
            DataObject dObj = CriteriaCustomGroupUtil.getInstance().getDynamicCGSQLDO(customGroupId);
            if(!dObj.isEmpty()) {
                Row sqlRow = dObj.getRow("ACSQLString");
                String sqlString = (String)sqlRow.get("SQL");
                return sqlString;
            }
            
            //Fallback to the default query
            String sql = getCriteriaGroupComputersViewSQL();
            return sql;
        } catch (Exception ex) {
            cgLogger.log(Level.SEVERE, "Exception in getting dcgsql query", ex);
        }
        return "";
    }

   /*  Fetches the All-Managed-Group of the given customer with the customer filter skipped
    */
    public static Long getAllManagedGroupResourceId(Long customerId, int groupType) {
        // The customer filter is switched off only when the thread-local value is exactly "false",
        // and then restored to "false" in finally, which also runs after the returns below. A null
        // or "true" value is left untouched.
        String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
        boolean flagSet = false;
        try {
	    if (skipCustomerFilter != null && skipCustomerFilter.equals("false")) {
		CustomerInfoThreadLocal.setSkipCustomerFilter("true");
		flagSet = true;
	    }

	    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
	    //Join Table
	    selectQuery.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

	    Criteria custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
	    // Category 10 with groupType tells the all-computers group (type 1) from the all-users
	    // group (type 2) of the same customer.
	    Criteria AllCategoryCrit = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), Integer.valueOf(ALL_COMPUTER_GROUP), QueryConstants.EQUAL);
	    Criteria computerTypeCrit = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), Integer.valueOf(groupType), QueryConstants.EQUAL);

	    selectQuery.setCriteria(custCriteria.and(AllCategoryCrit).and(computerTypeCrit));

	    // Select all fields
	    selectQuery.addSelectColumn(Column.getColumn(null, "*"));

	    out.log(Level.FINE, "Select Query to getAllManagedGroupResourceId : " + selectQuery);

	    // Get DO
	    DataObject dobj = DataAccess.get(selectQuery);
	    out.log(Level.FINE, "DataObject Obtained : " + dobj);
	    if (dobj.isEmpty() || (!dobj.containsTable("CustomGroup"))) {
		return null;
	    } else {
		Row row = dobj.getFirstRow("CustomGroup");

		if (row == null) {
		    return null;
		}
		return (Long) row.get("RESOURCE_ID");
	    }
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception occured while getting All Manged group Resource for customer " + customerId, ex);
        } finally {
	    if (flagSet) {
		CustomerInfoThreadLocal.setSkipCustomerFilter("false");
	    }
        }
        return null;
    }

    /**
     * Returns the group's category; any error, including a failed lookup, returns 10, the same
     * value a real all-managed group has.
     */
    public static int getCustomGroupCategory(Long customGroupId) {
        int category = ALL_COMPUTER_GROUP;
        try{
        	Criteria criGroupId = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), customGroupId, QueryConstants.EQUAL);
            DataObject groupDO = SyMUtil.getPersistence().get("CustomGroup", criGroupId);
            category = (Integer)groupDO.getFirstValue("CustomGroup", "GROUP_CATEGORY");
        }catch(Exception e){
        	out.log(Level.WARNING, "Exception in isCriteriaGroup ", e);
        }
        return category;
    }

    /**
     * Rebuilds only the stored SQL of a criteria group from its saved filter criteria, renaming
     * OPERATOR, COLUMN_NAME_VALUE, COMPARATOR and CRITERIA_VALUE to the andOr, columnName,
     * criteriaType and criteriaValue keys of the criteria maps passed to constructAndAddDCGQuery.
     * Filter rows and metadata are not regenerated.
     */
    @Override
    public void renewDCGQuery(Long customGroupId) {
        try {
            ArrayList<HashMap> criteriaList = CriteriaCustomGroupUtil.getInstance().getCGFilterCriteria(customGroupId);
            ArrayList<HashMap> criteriaParamList = new ArrayList<HashMap>();
            for (HashMap criteriaInCG : criteriaList) {
                HashMap criteriaParam = new HashMap();
                criteriaParam.put("andOr", criteriaInCG.get("OPERATOR"));
                criteriaParam.put("columnName", criteriaInCG.get("COLUMN_NAME_VALUE"));
                criteriaParam.put("criteriaType", criteriaInCG.get("COMPARATOR"));
                criteriaParam.put("criteriaValue", criteriaInCG.get("CRITERIA_VALUE"));
                criteriaParamList.add(criteriaParam);
            }
            constructAndAddDCGQuery(customGroupId, criteriaParamList);
        } catch (Exception ex) {
            cgLogger.log(Level.SEVERE, "Exception in renewing DCG Query..", ex);
        }
    }

    /**
     * Regenerates the group file for each detail table (CGID, CUSTOMER_ID, DOMAIN_NAME, GRP_TYPE);
     * the first failure stops the loop and is logged, not thrown.
     */
    public void generateJSONForResourceIds(List cgDetailsList) throws Exception {
        try {
            for (Object cgDetails : cgDetailsList) {
                Hashtable<String,Object> cgDetailsHash = (Hashtable<String, Object>) cgDetails;
                Long customerID = (Long)cgDetailsHash.get("CUSTOMER_ID");
                String domainName = (String) cgDetailsHash.get("DOMAIN_NAME");
                DCMetaDataUtil.getInstance().generateCustomGroupsFile((Long) cgDetailsHash.get("CGID"), customerID, (Integer)cgDetailsHash.get("GRP_TYPE"), domainName);
            }
        } catch (Exception ex) {
            Logger.getLogger(CustomGroupingHandler.class.getName()).log(Level.SEVERE, "Exception in generating CG json for resource Ids", ex);
        }
    }

    /**
     * Rebuilds CGMetaData and its master file per entry; several entries with the same customer
     * and domain rebuild the same files again. The first failure stops the loop and is logged.
     */
    public void generateCGAndMetadataForResourceIds(List cgDetailsList) throws Exception {
        try {
            for (Object cgDetails : cgDetailsList) {
                Hashtable<String, Object> cgDetailsHash = (Hashtable<String, Object>) cgDetails;
                Long customerID = (Long)cgDetailsHash.get("CUSTOMER_ID");
                String domainName = (String) cgDetailsHash.get("DOMAIN_NAME");
                DCMetaDataUtil.getInstance().generateCGMetaData(customerID, domainName, "CGMetaData", DCMetaDataUtil.CG_ACTIVE);
            	DCMetaDataUtil.getInstance().generateCGMasterMetaData(customerID, domainName, "CGMetaData");
            }
        } catch (Exception ex) {
            Logger.getLogger(CustomGroupingHandler.class.getName()).log(Level.SEVERE, "Exception in generating CG json for resource Ids", ex);
        }
    }

    /**
     * Deletes CGMetaData rows in deleted status whose CG_VERSION is older than three months,
     * comparing CG_VERSION as seconds since the epoch. Example: the current time minus three
     * months, in milliseconds, divided by 1000 gives the cutoff. Errors are logged.
     */
    public void deletedCgMetaDataCleanup() throws Exception {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -3);
            Long scheduleTime = calendar.getTimeInMillis() / 1000L;

            Criteria criteria = new Criteria(Column.getColumn("CGMetaData", "CG_VERSION"), scheduleTime, QueryConstants.LESS_THAN);
            criteria = criteria.and(new Criteria(Column.getColumn("CGMetaData", "CG_STATUS"), DCMetaDataUtil.CG_DELETED, QueryConstants.EQUAL,false));
            SyMUtil.getPersistence().delete(criteria);
            Logger.getLogger(CustomGroupingHandler.class.getName()).log(Level.INFO, "Deleted cg metadata cleanup completed successfully");
        } catch (Exception ex) {
            Logger.getLogger(CustomGroupingHandler.class.getName()).log(Level.SEVERE, "Exception in deleted CG metadata cleanup", ex);
        }
    }

        @Override
        public boolean addMembertoGroups(Long memberResID, Long[] groupIDs){
            return true;
        } 
    
        @Override
        public boolean removeMemberfromGroups(Long memberResID, Long[] groupIDs){
            return true;
        } 

    /**
     * Reads groups with the given columns, joined to CustomGroup and CustomGroupExtn by inner
     * joins, so groups without an extension row are excluded; sorted by name. A null criteria
     * means no filter, and a DataAccessException returns null.
     */
    public static DataObject getCustomGroupsList(List<Column> selectedColumns,Criteria c){
        DataObject result = null;
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        selectQuery.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("CustomGroup", "CustomGroupExtn", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        SortColumn sortCol = new SortColumn(Column.getColumn("Resource", "NAME"), true);
        selectQuery.addSortColumn(sortCol);
        if(c!=null) {
            selectQuery.setCriteria(c);
        }
        selectQuery.addSelectColumns(selectedColumns);
        try {
            return SyMUtil.getPersistence().get(selectQuery);
        } catch (DataAccessException e) {
            cgLogger.log(Level.SEVERE, "Error while retriving custom group with columns "+selectedColumns+" selected and with criteria "+c,e);
            return null;
        }
    }

    /**
     * Follows up a group change: regenerates files and metadata, schedules the
     * CollectionVersionUpdator task with the same properties updateGroup uses, remaps technicians
     * for a static unique group and fires MODIFIED listeners. The result of generateCGMetaData is
     * not checked, and with no try block a scheduling or listener error propagates to the caller.
     */
    public static void updateOtherServices(com.me.devicemanagement.framework.server.customgroup.CustomGroupDetails cgDetails,Properties cgProperties) { 
	generateCGMetaData(cgDetails);
        HashMap taskInfoMap = new HashMap();
        taskInfoMap.put("taskName", "CollectionVersionUpdator");  
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
        taskInfoMap.put("poolName", "configPool");
        Properties taskProp = new Properties();
        taskProp.put("updateResID", cgDetails.resourceId);
        taskProp.put("groupType", cgDetails.groupType);
        taskProp.put("customerID", cgDetails.customerId);
        taskProp.put("domain", cgDetails.domainName);
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.admin.CollectionVersionUpdator", taskInfoMap, taskProp);
        if(cgDetails.isStaticUniqueCG){
            Long cgResID = cgDetails.resourceId;
            ArrayList<Long> loginIDs = DCCoreUserHandler.getUserListForCG(cgResID);
            ScopeEvent scopeEvent = new ScopeEvent();
            scopeEvent.cgId = cgResID;
            scopeEvent.isCGScopeChanged = Boolean.TRUE;
            scopeEvent.loginIds = loginIDs;
            DCCoreUserHandler.changeResourceMappingForCG(scopeEvent.loginIds);
            UserListenerHandler.getInstance().invokeUserManagedComputersChangedListeners(scopeEvent);
        }
        CustomGroupEvent cgEvent = new CustomGroupEvent(cgDetails.resourceId, cgDetails.customerId);
        cgEvent.cgProperties = cgProperties;
        CustomGroupUtil.getInstance().invokeCustomGroupListeners(cgEvent, CustomGroupingHandler.CUSTOM_GROUP_MODIFIED);
    }

    /**
     * Regenerates the group file and then the metadata by the isCGNewFlow switch; true on success,
     * false after logging any exception.
     */
    public static boolean generateCGMetaData(com.me.devicemanagement.framework.server.customgroup.CustomGroupDetails cgDetails) {
        try {
            DCMetaDataUtil.getInstance().generateCustomGroupsFile(cgDetails.resourceId, cgDetails.customerId, cgDetails.groupType, cgDetails.domainName);
            String isCGNewFlow = SyMUtil.getSyMParameter("isCGNewFlow");
            if (isCGNewFlow != null && !isCGNewFlow.equalsIgnoreCase("true")) {
                DCMetaDataUtil.getInstance().generateCustomGroupsMetaData(cgDetails.customerId, cgDetails.domainName);
            } else {
                DCMetaDataUtil.getInstance().generateCGMetaData(cgDetails.customerId, cgDetails.domainName, "CGMetaData", DCMetaDataUtil.CG_ACTIVE);
                DCMetaDataUtil.getInstance().generateCGMasterMetaData(cgDetails.customerId, cgDetails.domainName, "CGMetaData");
            }
            return true;
        } catch (Exception e) {
            cgLogger.log(Level.SEVERE, "Exception while generating CG MetaData for CG " + cgDetails.groupName +"(" + cgDetails.resourceId + ")", e);
        }
        return false;
    }
}
