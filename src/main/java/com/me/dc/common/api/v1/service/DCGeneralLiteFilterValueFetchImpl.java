/*
 * Builds the selectable values for named list filters (domain, branch office, custom group, alert
 * type), each limited to what the given user may see. The dispatcher picks a fetch method by name,
 * wraps its list in a DCLiteFilter with a localized label, and returns null for unknown names or
 * failures. Each fetch method builds a query whose joins and criteria depend on the user's roles
 * or scope, runs it, and turns every result row into a key and display-name pair. Fetch methods
 * catch their own exceptions and return whatever values they had gathered, so callers get an empty
 * or partial list rather than an error.
 */
package com.me.dc.common.api.v1.service;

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
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.CustomGroupDetails;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.authentication.DCUserConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.common.api.v1.model.DCLiteFilter;
import com.me.dc.common.api.v1.model.DCLiteFilterValue;
import com.me.dc.uac.api.v1.model.DCUser;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MultivaluedMap;

public class DCGeneralLiteFilterValueFetchImpl implements DCLiteFilterFetchValue {

    private static Logger logger = Logger.getLogger(DCGeneralLiteFilterValueFetchImpl.class.getName());

    /**
     * Dispatches on filterName to one fetch method and wraps the result with a localized label. A
     * null name makes the String switch throw NullPointerException, which the catch logs and turns
     * into a null return, the same result as an unrecognised name.
     */
    @Override
    public DCLiteFilter fetchValuesForFilter(String filterName, DCUser dcUser, MultivaluedMap paramMap) {
        try {
            switch(filterName) {
                case "domain": {
                    List<DCLiteFilterValue> domainFilter = fetchUserMappedDomainValues(dcUser);
                    return new DCLiteFilter("domain", filterName, I18N.getMsg("dc.inv.common._DomainName", new Object[0]), domainFilter);
                }
                case "branchOffice":
                    List<DCLiteFilterValue> branchOfficeFilter = fetchUserMappedBranchOfficeValue(dcUser);
                    return new DCLiteFilter("branchOffice", filterName, I18N.getMsg("dc.common.REMOTE_OFFICE", new Object[0]), branchOfficeFilter);
                case "customGroup":
                    List<DCLiteFilterValue> customGroups = fetchUserMappedCustomGroups(dcUser);
                    return new DCLiteFilter(filterName, filterName, I18N.getMsg("dc.admin.cg.CG", new Object[0]), customGroups);
                case "alertType":
                    // An empty module list is passed, so which alert types come back is decided by
                    // how AlertsUtil.getAlertTypeDO treats an empty list.
                    List<Integer> moduleIDList = new ArrayList<>();
                    List<DCLiteFilterValue> alertType = fetchAlertTypes(moduleIDList);
                    return new DCLiteFilter(filterName, filterName, I18N.getMsg("dc.inv.views.common.Alert_Type", new Object[0]), alertType);
                default:
                    return null;

            }
        }
        catch(Exception e){
            logger.log(Level.SEVERE, "Error in getting filter Details", e);
        }
        return null;
    }

    /**
     * Returns domain NetBIOS names visible to the user, each used as both key and display name.
     * Users with Common_Write or All_Managed_Computer see every domain flagged as having managed
     * computers; other users on an MSP setup see those domains limited to their customers;
     * everyone else sees domains of resources mapped to their login.
     */
    public List<DCLiteFilterValue> fetchUserMappedDomainValues(DCUser dcUser) {
        List<DCLiteFilterValue> domainFilterValueList = new ArrayList<>();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedDomain"));
        Join resourceJoin = new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
        // Default filter, kept only on the unrestricted and MSP paths; the else branch replaces
        // both the query and this criterion.
        Criteria managedDomainCrit = new Criteria(Column.getColumn("ManagedDomain", "HAS_MANAGED_COMPUTERS"), Boolean.TRUE, QueryConstants.EQUAL);
        selectQuery.addJoin(resourceJoin);
        try {
            Long loginID = dcUser.getLoginID();
            boolean isAdminUser = dcUser.isUserInRole("Common_Write");
            boolean isAllMgdUser = dcUser.isUserInRole("All_Managed_Computer");
            // For example, a user with neither role on a non-MSP setup fails all three tests and
            // takes the else branch.
            if(isAdminUser || CustomerInfoUtil.getInstance().isMSP() || isAllMgdUser) {
                // Reached only when MSP alone let the user in: scope by customer through
                // LoginUserCustomerMapping, matched on the user ID rather than the login ID.
                if(!isAdminUser && !isAllMgdUser) {
                    Long userID = dcUser.getUserID();
                    Join scopeJoin = new Join("Resource", "LoginUserCustomerMapping", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN);
                    Criteria userCriteria = new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), userID, QueryConstants.EQUAL);
                    selectQuery.addJoin(scopeJoin);
                    managedDomainCrit = managedDomainCrit.and(userCriteria);
                }
            } else {
                // Starts a fresh query from Resource, dropping the ManagedDomain join added above,
                // so domains come from resources mapped to this login regardless of the
                // managed-computers flag.
                selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
                Join userJoin = new Join("Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                selectQuery.addJoin(userJoin);
                managedDomainCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
            }

            selectQuery.setCriteria(managedDomainCrit);
            Column domainCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
            // Grouping, DISTINCT and the single select column together make each domain name
            // appear once; rows are sorted ascending by name.
            List groupColList = new ArrayList();
            groupColList.add(domainCol);
            GroupByClause groupByClause = new GroupByClause(groupColList);
            selectQuery.addSelectColumn(domainCol);
            selectQuery.setGroupByClause(groupByClause);
            selectQuery.setDistinct(Boolean.TRUE);
            selectQuery.addSortColumn(new SortColumn(domainCol, true));
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            // Connection and DataSet are closed by try-with-resources; a failure here is logged
            // and the names read so far are still returned.
            try (Connection conn = relationalAPI.getConnection();) {
                try(DataSet dataSet = relationalAPI.executeQuery(selectQuery, conn)) {
                    while (dataSet.next()) {
                        String domainName = (String) dataSet.getValue("DOMAIN_NETBIOS_NAME");
                        DCLiteFilterValue<String, String> filterValue = new DCLiteFilterValue<>();
                        filterValue.setKey(domainName);
                        filterValue.setDisplayName(domainName);
                        domainFilterValueList.add(filterValue);
                    }
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Error in getting the connection for Domain list fetching", ex);
            }
        } catch (Exception e) {
            // Catches failures before the query runs, such as the role checks; the returned list
            // is then empty.
            logger.log(Level.WARNING, "Error in getting the Domain list for LoginID", e);
        }
        return domainFilterValueList;
    }

    /**
     * Returns branch offices with the office ID as key and its name as display name, scoped by the
     * login scope looked up for the user's login ID. A null scope throws on equals, so the catch
     * yields an empty list.
     */
    public List<DCLiteFilterValue> fetchUserMappedBranchOfficeValue(DCUser dcUser) {
        List<DCLiteFilterValue> branchIDList = new ArrayList<>();
        try {
            SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            Long loginID = dcUser.getLoginID();
            Long userScope = DCCoreUserHandler.getLoginScope(loginID);
            // Remote-office-mapped users see only offices mapped directly to their login in
            // UserRemoteOfficeMapping.
            if(userScope.equals(DCUserConstants.RO_MAPPED_USER)) {
                Join join = new Join("BranchOfficeDetails", "UserRemoteOfficeMapping", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN);
                sq.addJoin(join);
                sq.addSelectColumn(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"));
                sq.addSelectColumn(Column.getColumn("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID"));
                Criteria criteria = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                sq.setCriteria(criteria);
            } else if(userScope.equals(DCUserConstants.CG_MAPPED_USER)) {
                Join join = new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN);
                Join branchMemberJoin = new Join("BranchMemberResourceRel", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                sq.addJoin(join);
                sq.addJoin(branchMemberJoin);
                sq.addSelectColumn(Column.getColumn("UserResourceMapping", "LOGIN_ID"));
                sq.addSelectColumn(Column.getColumn("UserResourceMapping", "RESOURCE_ID"));
                sq.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"));
                sq.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"));
                Criteria criteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                sq.setCriteria(criteria);
                sq.setDistinct(Boolean.TRUE);
            }
            // Any other scope adds no join or criteria, so every branch office is returned.
            sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
            sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
            DataObject branOffDo = SyMUtil.getPersistenceLite().get(sq);
            Iterator<Row> iterator;
            // Only the BranchOfficeDetails rows of the returned DataObject are read; rows of the
            // joined mapping tables are ignored.
            if(!branOffDo.isEmpty() && branOffDo.containsTable("BranchOfficeDetails")) {
                for(iterator = branOffDo.getRows("BranchOfficeDetails"); iterator.hasNext();) {
                    Row row = iterator.next();
                    Long branchID = (Long) row.get("BRANCH_OFFICE_ID");
                    String branchOfficeName = (String) row.get("BRANCH_OFFICE_NAME");
                    DCLiteFilterValue<Long,String> dcLiteFilterValue = new DCLiteFilterValue<>();
                    dcLiteFilterValue.setKey(branchID);
                    dcLiteFilterValue.setDisplayName(branchOfficeName);
                    branchIDList.add(dcLiteFilterValue);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in getting the RO list of user IDs", e);
        }
        return branchIDList;
    }

    /**
     * Returns computer custom groups whose category is 1 or 5, keyed by resource ID with the group
     * name as display name. Scope comes from dcUser.getScope(), not the login-scope lookup the
     * branch-office fetch uses; a null scope throws and yields an empty list.
     */
    public List<DCLiteFilterValue> fetchUserMappedCustomGroups(DCUser dcUser) {
        List<DCLiteFilterValue> customGroupList = new ArrayList<>();
        try {
            SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("Resource"));
            Join join = new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            Criteria criteria = new Criteria(Column.getColumn("CustomGroup","GROUP_TYPE"), Integer.valueOf(CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER), QueryConstants.EQUAL);
            Criteria cri =  new Criteria(Column.getColumn("CustomGroup","GROUP_CATEGORY"),new Integer[]{ Integer.valueOf(1) , Integer.valueOf(5) },QueryConstants.IN);
            criteria = criteria.and(cri);
            sq.addJoin(join);
            Long userScope = dcUser.getScope();
            Long loginID = dcUser.getLoginID();
            // Custom-group-mapped users see only groups mapped directly to their login through
            // UserCustomGroupMapping.
            if(userScope.equals(DCUserConstants.CG_MAPPED_USER)) {
                Join userJoin = new Join("Resource", "UserCustomGroupMapping", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN);
                sq.addJoin(userJoin);
                sq.addSelectColumn(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"));
                sq.addSelectColumn(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID"));
                Criteria userCriteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                criteria = criteria.and(userCriteria);
            } else if(userScope.equals(DCUserConstants.RO_MAPPED_USER)) {
                Join cgJoin = new Join("CustomGroup", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN);
                Join userJoin = new Join("CustomGroupMemberRel", "UserResourceMapping", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                sq.addJoin(cgJoin);
                sq.addJoin(userJoin);
                sq.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
                sq.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
                sq.addSelectColumn(Column.getColumn("UserResourceMapping", "RESOURCE_ID"));
                sq.addSelectColumn(Column.getColumn("UserResourceMapping", "LOGIN_ID"));
                Criteria userCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                criteria = criteria.and(userCriteria);
                sq.setDistinct(Boolean.TRUE);
            }

            // Any other scope keeps only the type and category filter, returning every such group.
            sq.setCriteria(criteria);
            sq.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            sq.addSelectColumn(Column.getColumn("Resource", "NAME"));
            // Uses the framework SyMUtil's full persistence, unlike the branch-office fetch, which
            // uses getPersistenceLite.
            DataObject cgResDo = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(sq);
            Iterator<Row> iterator;
            if(!cgResDo.isEmpty() && cgResDo.containsTable("Resource")) {
                for(iterator = cgResDo.getRows("Resource"); iterator.hasNext();) {
                    Row row = iterator.next();
                    Long customGroupId  = (Long) row.get("RESOURCE_ID");
                    String customGroupName = (String) row.get("NAME");
                    DCLiteFilterValue<Long,String> dcLiteFilterValue = new DCLiteFilterValue<>();
                    dcLiteFilterValue.setKey(customGroupId);
                    dcLiteFilterValue.setDisplayName(customGroupName);
                    customGroupList.add(dcLiteFilterValue);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in getting the CG list of user IDs", e);
        }
        return customGroupList;
    }

    /**
     * Turns each DCAlertType row from AlertsUtil into a filter value keyed by alert-type ID, using
     * the ALERT_TYPE column as an I18N message key for the display name. An exception ends the
     * loop and returns the types collected so far.
     */
    public List<DCLiteFilterValue> fetchAlertTypes(List<Integer> moduleIDs){
        List<DCLiteFilterValue> alertTypes = new ArrayList<>();
        try {
            DataObject dataObject = AlertsUtil.getInstance().getAlertTypeDO(moduleIDs);
            Iterator iterator = dataObject.getRows("DCAlertType");
            while(iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Long alertType = (Long) row.get("ALERT_TYPE_ID");
                String description = (String) row.get("ALERT_TYPE");
                DCLiteFilterValue alertTypeValue = new DCLiteFilterValue<>();
                alertTypeValue.setKey(alertType);
                alertTypeValue.setDisplayName(I18N.getMsg(description, new Object[0]));
                alertTypes.add(alertTypeValue);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Inventory Management : Exception while getting alert types.", ex);
        }
        return alertTypes;
    }

}
