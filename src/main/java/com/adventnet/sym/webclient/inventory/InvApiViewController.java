/*
 * Tailors the inventory API list views by view name in two passes: updateSelectQuery adds joins,
 * derived tables and output columns, and setCriteria ANDs filters read from the request parameter
 * map onto the query's existing criteria. Both passes refresh isAdmin from the loginid parameter
 * when it is present. Several helpers read that field to pick between all-computer tables such as
 * InvSWSummary and per-technician tables such as InvTechSWSummary, so the tables joined in one
 * pass match the tables filtered in the other. Parameter values are read through String.valueOf,
 * so an absent key arrives as the text "null" and is treated as no filter. After the view-specific
 * filters, setCriteria always runs the scope step.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.ApiViewController;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.adventnet.sym.server.inventory.InvStatusConstants;

/**
 * Adjusts the inventory API views: updateSelectQuery adds joins and columns per view name, and
 * setCriteria adds filters built from request parameters. The isAdmin field is state that one
 * call leaves behind for the next.
 */
public class InvApiViewController extends ApiViewController {

    /**
     * Output column aliases for the two installation counts added by the software and hardware
     * summary views; updateProhibitedSWQuery writes the same managed_installations alias as a
     * literal.
     */
    public static final String NETWORK_INSTALLATIONS = "network_installations";
    public static final String MANAGED_INSTALLATIONS = "managed_installations";

    /**
     * Request parameter keys read by the filter helpers. getFilterCri lower-cases the key it is
     * given before lookup, so these all-lowercase values match as they stand, while
     * getSummaryTableName and the two view builders look up DOMAIN_FILTER and BRANCH_OFFICE_FILTER
     * without lower-casing.
     */
    public static final String DOMAIN_FILTER = "domainfilter";
    public static final String BRANCH_OFFICE_FILTER = "branchofficefilter";
    public static final String PLATFORM_FILTER = "platformfilter";
    public static final String LIVE_STATUS_FILTER = "livestatusfilter";
    public static final String COMPLIANCE_STATUS_FILTER = "compliancestatusfilter";
    public static final String LICENSE_TYPE_FILTER = "licensetypefilter";
    public static final String ACCESS_TYPE_FILTER = "accesstypefilter";
    public static final String CATEGORY_FILTER = "categoryfilter";
    public static final String OS_COMPATIBILITY_FILTER = "oscompatibilityfilter";
    public static final String RES_ID_FILTER = "residfilter";
    public static final String SCAN_STATUS_FILTER = "scanstatusfilter";
    public static final String UNINSTALL_SUPPORT_FILTER = "uninstallsupportfilter";
    public static final String INSTALLER_FORMAT_FILTER = "installerformatfilter";
    public static final String CUSTOMGROUPFILTER = "customgroupfilter";
    public static final String AGENT_INSTALL_STATUS_FILTER = "installstatusfilter";
    public static final String OSFILTER = "osfilter";
    /**
     * Starts true, so the all-computer tables are used until a request carrying loginid arrives.
     * After that it keeps the last computed value for later calls on the same instance, including
     * calls whose request has no loginid.
     */
    private boolean isAdmin = Boolean.TRUE;

    /**
     * Dispatches on the view name, ignoring case. An unknown name or a missing view configuration
     * leaves the query's joins and columns untouched, but the query is still marked distinct
     * before it is returned.
     */
    @Override
    public SelectQuery updateSelectQuery(SelectQuery selectQuery, APIRequest apiRequest) throws Exception {
        RequestMapper.Entity.Request request = apiRequest.getRequest();
        RequestMapper.Entity.Request.ViewConfiguration viewConfiguration = request.getViewConfiguration();
        HashMap parameterList = apiRequest.getParameterList();
        // The loginid value is parsed with Long.valueOf on its string form, so a non-numeric value
        // throws NumberFormatException out of this method. When the key is absent, isAdmin keeps
        // its earlier value.
        Object loginid = parameterList.get("loginid");
        if (loginid != null) {
            isAdmin = DCCoreUserHandler.isUserManagingAllComputers(Long.valueOf(loginid.toString()));
        }
        if (viewConfiguration != null) {
            String cvName = viewConfiguration.getCvName();
            if ("InvSoftware".equalsIgnoreCase(cvName)) {
                // Runs after the isAdmin refresh above because the helper picks between admin and
                // technician summary tables from that field.
                selectQuery = getSoftwareViewSelectQuery(selectQuery, parameterList);
            } else if ("InvHardware".equalsIgnoreCase(cvName)) {
                // The hardware helper returns a new query built on InvHW, so for this view the
                // incoming query's joins and columns are replaced.
                selectQuery = getHardwareViewSelectQuery(selectQuery, parameterList);
            } else if ("InvComputersByHW".equalsIgnoreCase(cvName)) {
                // Adds the per-computer component count subquery first and then the live status
                // columns. setHWResCriInSelectQuery later finds that subquery by its alias
                // SubQuery.
                selectQuery = getComputersByHWSQ(selectQuery, parameterList);
                selectQuery = getManagedComputerLiveStatus(selectQuery, parameterList);
            } else if ("InvComputersBySW".equalsIgnoreCase(cvName)) {
                selectQuery = getComputersBySWSQ(selectQuery, parameterList);
            } else if ("InvSWMetering".equalsIgnoreCase(cvName)) {
                selectQuery = getSWMeteringSQ(selectQuery, parameterList);
            } else if ("InvSWMRulesCompWiseSummary".equalsIgnoreCase(cvName)) {
                selectQuery = getManagedComputerLiveStatus(selectQuery, parameterList);
            } else if ("InvLicToResMappingCV".equalsIgnoreCase(cvName)) {
                selectQuery = getManagedComputerLiveStatus(selectQuery, parameterList);
            } else if("InvComputersByOS".equalsIgnoreCase(cvName)){
                selectQuery = updateComputerSummary(selectQuery, parameterList);
            }else if("InvSWDetails".equalsIgnoreCase(cvName)){
                selectQuery = updateSoftwareDetailsSummary(selectQuery, parameterList);
            }else if("InvConfigProhbSWView".equalsIgnoreCase(cvName)){
                selectQuery = updateProhibitedSWQuery(selectQuery,parameterList);
            } else if("InvDriversByModel".equalsIgnoreCase(cvName)){
                selectQuery = updateDriverSummary(selectQuery,parameterList);
            } else if("InvSWGroups".equalsIgnoreCase(cvName)){
                // Replaces the incoming query with one rooted at InvGroupedSW.
                selectQuery = selectQueryForGroupSoftware(selectQuery,parameterList);
            }
        }
        // Applied to every view's query, including the new ones built for InvHardware and
        // InvSWGroups, so rows repeated by the added joins come back once.
        selectQuery.setDistinct(true);
        return selectQuery;
    }

    /**
     * The left join keeps each Resource row even when it has no ResourceLiveStatus row, and the
     * three status columns are then null for that row. This helper is shared by three views.
     */
    private SelectQuery getManagedComputerLiveStatus(SelectQuery selectQuery, HashMap parameterList) {
        selectQuery.addJoin(new Join("Resource", "ResourceLiveStatus",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));

        Column resourceId = Column.getColumn("ResourceLiveStatus", "RESOURCE_ID", "ResourceLiveStatus.RESOURCE_ID");
        selectQuery.addSelectColumn(resourceId);

        Column status = Column.getColumn("ResourceLiveStatus", "STATUS", "ResourceLiveStatus.STATUS");
        selectQuery.addSelectColumn(status);

        Column statusUpdatetime = Column.getColumn("ResourceLiveStatus", "STATUS_UPDATE_TIME", "ResourceLiveStatus.STATUS_UPDATE_TIME");
        selectQuery.addSelectColumn(statusUpdatetime);

        return selectQuery;
    }
    
    private SelectQuery updateProhibitedSWQuery(SelectQuery selectQuery,HashMap parameterList){
        if(!isAdmin){
            // The inner join drops software that has no InvTechSWSummary row.
            // setPSWCriInSelectQuery later narrows the remaining rows to the caller's TECH_ID.
            selectQuery.addJoin(new Join("InvSWSummary","InvTechSWSummary",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},Join.INNER_JOIN));
            selectQuery.addSelectColumn(new Column("InvTechSWSummary","SW_COUNT","managed_installations"));
        }else{
            // Admins read SW_COUNT from InvSWSummary under the same alias, so callers see one
            // managed_installations column either way.
            selectQuery.addSelectColumn(new Column("InvSWSummary","SW_COUNT","managed_installations"));  
        }
        return selectQuery;
    }
    
    /**
     * Runs only when the isservicenow key is present, whatever its value, even "false". Three left
     * joins bring in the ServiceNow mapping tables, so software without a mapping still appears
     * with null sys ids.
     */
    private SelectQuery updateSoftwareDetailsSummary(SelectQuery selectQuery,HashMap parameterList){
        if(parameterList.get("isservicenow") != null){
            selectQuery.addJoin(new Join("InvSW","ServiceNowInvSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("InvSWInstalled","ServiceNowInvSWInstalled",new String[]{"COMPONENT_ID"},new String[]{"COMPONENT_ID"},Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("InvSW","ServiceNowInvManufacturer",new String[]{"MANUFACTURER_ID"},new String[]{"MANUFACTURER_ID"},Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("InvSWInstalled", "COMPONENT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvSW","SOFTWARE_ID","ServiceNowSoftwareID"));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvSW","SYS_ID","servicenow_sw_sys_id"));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvSWInstalled","COMPONENT_ID","ServiceNowComponentID"));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvSWInstalled","COMPUTER_ID","ServiceNowComputerID"));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvSWInstalled","SYS_ID","servicenow_component_sys_id"));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvManufacturer","MANUFACTURER_ID","ServiceNowManufacturerID"));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvManufacturer","SYS_ID","servicenow_manufacturer_sys_id"));
            selectQuery.addSelectColumn(Column.getColumn("InvSWInstalled","UNINSTALL_STRING","UNINSTALL_STRING"));
            // Rows whose SW_FAMILY equals 3 are excluded, and this condition is ANDed onto the
            // existing criteria rather than replacing them.
            Criteria patchCrit=new Criteria(Column.getColumn("InvSW","SW_FAMILY"),3,QueryConstants.NOT_EQUAL);
            selectQuery.setCriteria(getJoinedCriteria(selectQuery.getCriteria(),patchCrit));
        }
        return selectQuery;
    }
    
    private SelectQuery updateComputerSummary(SelectQuery selectQuery,HashMap parameterList){
        // TOTAL_SIZE_GB is added for every request to this view, and TOTAL_RAM_MEMORY_MB only when
        // the isservicenow key is present.
        selectQuery.addSelectColumn(Column.getColumn("InvComputer", "TOTAL_SIZE_GB", "InvComputer.TOTAL_SIZE_GB"));
		if(parameterList.get("isservicenow")!= null){
			selectQuery.addSelectColumn(Column.getColumn("InvComputer", "TOTAL_RAM_MEMORY_MB", "InvComputer.TOTAL_RAM_MEMORY_MB"));
		}
        return selectQuery;
    }

    private SelectQuery updateDriverSummary(SelectQuery selectQuery,HashMap parameterList){
		// Both keys are matched exactly as written, without lower-casing. The group by on service
		// pack and model gives one row per pair carrying the highest Resource.RESOURCE_ID. For
		// example, three computers of one model on the same service pack with ids 4, 9 and 11
		// collapse to one row carrying 11.
		if((parameterList.get("isservicenow")!= null) && (parameterList.get("requestFromOSD")!= null)){
			Column buildNumberCol = new Column("Resource", "RESOURCE_ID").maximum();
			// The aggregate keeps the plain table and column names, so it is read back as
			// Resource.RESOURCE_ID like the ungrouped column.
			buildNumberCol.setTableAlias("Resource");
			buildNumberCol.setColumnName("RESOURCE_ID");
			selectQuery.addSelectColumn(buildNumberCol);
			List groupList = new ArrayList();
			groupList.add(new Column("InvComputerOSRel", "SERVICE_PACK"));
			groupList.add(new Column("InvComputer", "MODEL"));
			GroupByClause groupByClause = new GroupByClause(groupList);
			selectQuery.setGroupByClause(groupByClause);
		}
        return selectQuery;
    }
    
    private SelectQuery getComputersBySWSQ(SelectQuery selectQuery,HashMap parameterList){
        
        // Nothing is added without prohibitedswid, which setPSWResCriInSelectQuery also reads. The
        // left join keeps computers that have no InvProhSWCompWiseSummary row, and their counts
        // then come back null.
        if (parameterList.get("prohibitedswid") != null) {
            selectQuery.addJoin(new Join("InvComputer","InvProhSWCompWiseSummary",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("InvProhSWCompWiseSummary", "RESOURCE_ID", "InvProhSWCompWiseSummaryRESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvProhSWCompWiseSummary", "TOTAL_PROHIBITED_COUNT", "InvProhSWCompWiseSummary.TOTAL_PROHIBITED_COUNT"));
            selectQuery.addSelectColumn(Column.getColumn("InvProhSWCompWiseSummary","TOTAL_REQUESTED_COUNT","InvProhSWCompWiseSummary.TOTAL_REQUESTED_COUNT"));
            selectQuery.addSelectColumn(Column.getColumn("InvProhSWCompWiseSummary","APPROVED_PROHIBITED_COUNT","InvProhSWCompWiseSummary.APPROVED_PROHIBITED_COUNT"));
            selectQuery.addSelectColumn(Column.getColumn("InvProhSWCompWiseSummary","REJECTED_PROHIBITED_COUNT","InvProhSWCompWiseSummary.REJECTED_PROHIBITED_COUNT"));
            selectQuery.addSelectColumn(Column.getColumn("InvProhSWCompWiseSummary","PENDING_APPROVAL_COUNT","InvProhSWCompWiseSummary.PENDING_APPROVAL_COUNT"));
            selectQuery.addSelectColumn(Column.getColumn("InvProhSWCompWiseSummary","NOT_REQUESTED_COUNT","InvProhSWCompWiseSummary.NOT_REQUESTED_COUNT"));
        }
        
        return selectQuery;
    }
    
    private SelectQuery getSWMeteringSQ(SelectQuery selectQuery,HashMap parameterList){
        // The left join from AppDefinitionDetails keeps rules with no InvSWMeteringRulesSummary
        // row; their discovered count and run totals are then null.
        selectQuery.addJoin(new Join("AppDefinitionDetails","InvSWMeteringRulesSummary", new String[]{"APP_DEFINITION_ID"}, new String[]{"APP_DEFINITION_ID"}, Join.LEFT_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("InvSWMeteringRulesSummary", "APP_DEFINITION_ID", "InvSWMeteringRulesSummaryAPP_DEFINITION_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvSWMeteringRulesSummary", "SWM_DISCOVERED_COUNT", "InvSWMeteringRulesSummary.SWM_DISCOVERED_COUNT"));
        selectQuery.addSelectColumn(Column.getColumn("InvSWMeteringRulesSummary", "TOTAL_RUN_TIME", "InvSWMeteringRulesSummary.TOTAL_RUN_TIME"));
        selectQuery.addSelectColumn(Column.getColumn("InvSWMeteringRulesSummary","TOTAL_RUN_COUNT","InvSWMeteringRulesSummary.TOTAL_RUN_COUNT"));
        return selectQuery;
    }

    /**
     * Builds a subquery over InvHWComponent that counts component rows per computer under the
     * alias copies. It joins that subquery to InvComputer as the derived table SubQuery and
     * selects the count. The inner join drops computers with no InvHWComponent rows.
     * setHWResCriInSelectQuery narrows the subquery to one HW_ID. With hwid 12, a computer holding
     * two rows of hardware 12 and one row of hardware 15 gets copies 2 instead of 3.
     */
    private SelectQuery getComputersByHWSQ(SelectQuery selectQuery,HashMap parameterList){
        Table invComputerTable = Table.getTable("InvComputer");
        SelectQuery subSQ = new SelectQueryImpl(Table.getTable("InvHWComponent"));
        subSQ.addSelectColumn(Column.getColumn("InvHWComponent", "COMPUTER_ID"));
        Column column_invHwComponent_count = Column.getColumn("InvHWComponent", "COMPONENT_ID").count();
        column_invHwComponent_count.setColumnAlias("copies");
        subSQ.addSelectColumn(column_invHwComponent_count);
        List list = new ArrayList();
        Column groupByCol = Column.getColumn("InvHWComponent", "COMPUTER_ID");
        list.add(groupByCol);
        GroupByClause groupBy = new GroupByClause(list);
        subSQ.setGroupByClause(groupBy);
        // The alias SubQuery is what setHWResCriInSelectQuery compares against to find this
        // derived table, so the two strings must stay equal.
        DerivedTable dtab = new DerivedTable("SubQuery", subSQ);
        selectQuery.addJoin(new Join(invComputerTable, dtab, new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
        Column installationCopiesCount = new Column("SubQuery", "copies");
        installationCopiesCount.setColumnAlias("copies");
        selectQuery.addSelectColumn(installationCopiesCount);
        return selectQuery;
    }
    
    /**
     * After the view-specific filters, the scope step runs for every request and may AND the scope
     * criterion onto whatever the view produced. isAdmin is recomputed here as well because the
     * table names from getSummaryTableName have to match those picked in updateSelectQuery for the
     * same request.
     */
    @Override
    public SelectQuery setCriteria(SelectQuery selectQuery, APIRequest apiRequest) {
        RequestMapper.Entity.Request request = apiRequest.getRequest();
        HashMap parameterList = apiRequest.getParameterList();
        RequestMapper.Entity.Request.ViewConfiguration viewConfiguration = request.getViewConfiguration();
        Object loginid = parameterList.get("loginid");
        if (loginid != null) {
            isAdmin = DCCoreUserHandler.isUserManagingAllComputers(Long.valueOf(loginid.toString()));
        }
        if (viewConfiguration != null) {
            String cvName = viewConfiguration.getCvName();
            // Unknown view names fall through, and only the scope step is applied to them.
            if("InvSWDetails".equalsIgnoreCase(cvName)){
                selectQuery = setInstalledSwCriInSelectQuery(selectQuery, parameterList);
            }
            else if ("InvSoftware".equalsIgnoreCase(cvName)) {
                selectQuery = setSoftwareSummaryCriInSelectQuery(selectQuery, parameterList);
            }
            else if ("InvHardware".equalsIgnoreCase(cvName)) {
                selectQuery = setHardwareSummaryCriInSelectQuery(selectQuery, parameterList);
            } else if ("InvSWMRulesCompWiseSummary".equalsIgnoreCase(cvName)) {
                selectQuery = setSWMSummaryCriInSelectQuery(selectQuery, parameterList);
            } else if("InvPSWUninstallStatus".equalsIgnoreCase(cvName)){
                selectQuery = setUninstallStatusCriInSelectQuery(selectQuery, parameterList);
            } else if("InvLicenseDetailsListQuery".equalsIgnoreCase(cvName)){
                selectQuery = setLicenseSWIDCriInSelectQuery(selectQuery, parameterList);
            } else if ("InvLicToResMappingCV".equalsIgnoreCase(cvName)) {
                selectQuery = setLicenseResCriInSelectQuery(selectQuery, parameterList);
            } else if ("InvComputersBySW".equalsIgnoreCase(cvName)) {
                selectQuery=setPSWResCriInSelectQuery(selectQuery, parameterList);
            } else if ("InvComputersByHW".equalsIgnoreCase(cvName)) {
                // Relies on the SubQuery derived table added by getComputersByHWSQ in
                // updateSelectQuery. Without it, only the outer filters apply.
                selectQuery = setHWResCriInSelectQuery(selectQuery, parameterList);
            } else if ("InvConfigProhbSWView".equalsIgnoreCase(cvName)) {
                selectQuery = setPSWCriInSelectQuery(selectQuery, parameterList);
            } else if ("InvScanSystems".equalsIgnoreCase(cvName)) {
                selectQuery = setScanSystemsCriInSelectQuery(selectQuery, parameterList);
            } else if("InvMultiLicenseDetailsQuery_New".equalsIgnoreCase(cvName)){
                selectQuery = setLicenseCriInSelectQuery(selectQuery, parameterList);
            } else if("InvComputersByOS".equalsIgnoreCase(cvName)){
                selectQuery = updateComputerSummaryCriInSelectQuery(selectQuery, parameterList);
            } else if("InvDriversByModel".equalsIgnoreCase(cvName)){
                selectQuery = updateDriverSummaryCriInSelectQuery(selectQuery,parameterList);
            }
        }
        selectQuery = setScopeCriteriaInSelectQuery(selectQuery);
        return selectQuery;
    }
    
   /**
    * Adds the scope criterion only when the table list holds a table equal to a newly built
    * ManagedComputer Table, so the check depends on Table equality, not on object identity.
    */
   private  SelectQuery setScopeCriteriaInSelectQuery(SelectQuery selectQuery){ 
      if(selectQuery.getTableList().contains(new Table("ManagedComputer"))){ 
        Criteria scopeCri=SoMUtil.getInstance().getScopeCriteria();
        Criteria cri=getJoinedCriteria(selectQuery.getCriteria(),scopeCri); 
        selectQuery.setCriteria(cri); 
      }
      return selectQuery; 
    }
  
    /**
     * Filters on compliance status and, for non-admin users, on InvTechSWSummary.TECH_ID equal to
     * the loginid text. Each filter is skipped when its parameter is absent or empty.
     */
    private SelectQuery setLicenseCriInSelectQuery(SelectQuery selectQuery, HashMap parameterList) {
        Criteria joinCriteria = selectQuery.getCriteria();
        Criteria complianceStatusCri =  getFilterCri(parameterList, Column.getColumn("InvSWLicenseUsage", "COMPLIANT_STATUS"), COMPLIANCE_STATUS_FILTER);         
        
        joinCriteria = getJoinedCriteria(joinCriteria,complianceStatusCri);
       
        if(!isAdmin){
            joinCriteria = getJoinedCriteria(joinCriteria,getFilterCri(parameterList, Column.getColumn("InvTechSWSummary", "TECH_ID"), "loginid"));
        }
        selectQuery.setCriteria(joinCriteria);
        return selectQuery;
    }
    
     /**
      * Narrows InvComputer.COMPUTER_ID to residfilter when it is given; otherwise the existing
      * criteria are kept as they are.
      */
     private SelectQuery updateComputerSummaryCriInSelectQuery(SelectQuery selectQuery, HashMap parameterList) {
        Criteria joinCriteria = selectQuery.getCriteria();
        Criteria resIdCri =  getFilterCri(parameterList, Column.getColumn("InvComputer", "COMPUTER_ID"), RES_ID_FILTER);         
        
        joinCriteria = getJoinedCriteria(joinCriteria,resIdCri);
       
        selectQuery.setCriteria(joinCriteria);
        return selectQuery;
    }
     
     private SelectQuery updateDriverSummaryCriInSelectQuery(SelectQuery selectQuery, HashMap parameterList) {
        // Replaces any existing criteria instead of ANDing onto them, so this view keeps only rows
        // whose ResourceLiveStatus.STATUS equals 1 before the scope step adds its criterion.
        Criteria joinCriteria = new Criteria(Column.getColumn("ResourceLiveStatus","STATUS"),1,QueryConstants.EQUAL);
        selectQuery.setCriteria(joinCriteria);
        return selectQuery;
    }

    /**
     * Domain and branch filters are alternatives. When domainfilter yields a criterion, it is the
     * only one ANDed, and branchofficefilter is used only without it. For example,
     * domainfilter=CORP together with branchofficefilter=East filters on the domain name alone.
     */
    private SelectQuery setHWResCriInSelectQuery(SelectQuery selectQuery,HashMap parameterList) {
        Criteria joinCriteria=selectQuery.getCriteria();
        Criteria domainCri = getFilterCri(parameterList, Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), DOMAIN_FILTER);
        Criteria branchOfficeCri =  getFilterCri(parameterList, Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), BRANCH_OFFICE_FILTER);         
         
        joinCriteria = getJoinedCriteria(joinCriteria,(domainCri == null ? branchOfficeCri : domainCri));

        //Adding filter
        SelectQuery subSelectQuery = null;
        // Finds the derived table aliased SubQuery and sets its criteria to the HW_ID filter read
        // from hwid (the key hwID is lower-cased). The subquery's own criteria are replaced by
        // that result, which is null when hwid is absent or empty.
        if(selectQuery.getDerivedTables() != null){
            for(Object objTable : selectQuery.getDerivedTables()){
                if(objTable instanceof DerivedTable){
                    DerivedTable dtable = (DerivedTable) objTable;
                    if(dtable.getTableAlias().equals("SubQuery")){
                        subSelectQuery = (SelectQuery) dtable.getSubQuery();
                        subSelectQuery.setCriteria(getFilterCri(parameterList, Column.getColumn("InvHWComponent","HW_ID"), "hwID"));
                    }
                }
            }
        }
        
        // A missing key becomes the text "null", which is skipped in any case, while "all" is
        // skipped only in exactly that case. The group join is added only when neither a domain
        // nor a branch criterion exists, so those filters take precedence over the custom group.
        String customGpStr = String.valueOf(parameterList.get(CUSTOMGROUPFILTER));
        if (!"null".equalsIgnoreCase(customGpStr) && !"all".equals(customGpStr)) {
            if ((domainCri == null) && (branchOfficeCri == null)) {
                // Resource is joined to its memberships, and each membership is joined back to
                // Resource under the alias GroupResource. The group's NAME must then equal the
                // given value, so customgroupfilter=Laptops keeps only members of the group named
                // Laptops.
                selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"},
                        new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
                
                selectQuery.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"GROUP_RESOURCE_ID"},
                        new String[]{"RESOURCE_ID"}, "CustomGroupMemberRel", "GroupResource", Join.INNER_JOIN));
                Criteria cgCriteria = new Criteria(Column.getColumn("GroupResource", "NAME", "GroupResourceName"), customGpStr,
                        QueryConstants.EQUAL);
                selectQuery.addSelectColumn(new Column("GroupResource", "RESOURCE_ID", "GroupResourceId"));
                selectQuery.addSelectColumn(new Column("GroupResource", "NAME", "GroupResourceName"));

                joinCriteria = getJoinedCriteria(joinCriteria, cgCriteria);
            }
        }
        selectQuery.setCriteria(joinCriteria);
        return selectQuery;
    }

    /**
     * Each filter is ANDed only when its parameter is present and non-empty, in this order:
     * resource id, install status, domain or else branch, platform, live status, scan status, and
     * a contains match on InvSW.SOFTWARE_NAME from osfilter.
     */
    private SelectQuery setScanSystemsCriInSelectQuery(SelectQuery selectQuery, HashMap parameterList) {
        Criteria joinCriteria = selectQuery.getCriteria();
        joinCriteria = getJoinedCriteria(joinCriteria,getFilterCri(parameterList, Column.getColumn("ManagedComputer", "RESOURCE_ID"), RES_ID_FILTER));
        joinCriteria = getJoinedCriteria(joinCriteria,getFilterCri(parameterList, Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), AGENT_INSTALL_STATUS_FILTER));

        Criteria domainCri = getFilterCri(parameterList, Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), DOMAIN_FILTER);
        Criteria branchOfficeCri = getFilterCri(parameterList, Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), BRANCH_OFFICE_FILTER);
        
        joinCriteria = getJoinedCriteria(joinCriteria, (domainCri == null ? branchOfficeCri : domainCri));
        
        joinCriteria = getJoinedCriteria(joinCriteria,getFilterCri(parameterList, Column.getColumn("Computer", "OS_PLATFORM"), PLATFORM_FILTER));
        joinCriteria = getJoinedCriteria(joinCriteria,getFilterCri(parameterList, Column.getColumn("ResourceLiveStatus","STATUS"), "livestatusfilter"));
        // Scan status uses its own helper, so the value -1 also matches rows whose status is null.
        joinCriteria = getJoinedCriteria(joinCriteria,getScanStatusFilterCri(parameterList, Column.getColumn("InvClientScanStatus", "SCAN_STATUS"), SCAN_STATUS_FILTER));
        // The value is wrapped in asterisks on both sides, so osfilter=Windows compares the name
        // against *Windows* with LIKE.
        joinCriteria = getJoinedCriteria(joinCriteria,getLikeFilterCri(parameterList,Column.getColumn("InvSW","SOFTWARE_NAME"),OSFILTER));
        selectQuery.setCriteria(joinCriteria);
        return selectQuery;
    }
    
    /**
     * ANDs two criteria while tolerating null: two criteria give first AND second, one gives that
     * one unchanged, and none gives null. Every filter helper returns null for a missing
     * parameter, so chaining calls through this method skips absent filters without separate
     * checks.
     */
    private Criteria getJoinedCriteria(Criteria firstCri, Criteria secondCri){
        if(firstCri != null && secondCri!= null){
            return firstCri.and(secondCri);
        }
        if(firstCri != null){
            return firstCri;
        }
        if(secondCri != null){
            return secondCri;
        }
        return null;
    }
    
   

    private SelectQuery setPSWCriInSelectQuery(SelectQuery selectQuery, HashMap parameterList) {
        Criteria joinCriteria = selectQuery.getCriteria();
        // Every query for this view is restricted to software whose IS_USAGE_PROHIBITED equals
        // ACCESS_TYPE_PROHIBITED. The uninstall support and installer format filters are then
        // added only when their parameters are present.
        Criteria prohibListcriteria = new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), InvStatusConstants.ACCESS_TYPE_PROHIBITED, QueryConstants.EQUAL);
        joinCriteria = getJoinedCriteria(joinCriteria,prohibListcriteria);
        joinCriteria = getJoinedCriteria(joinCriteria,getFilterCri(parameterList, Column.getColumn("InvSW", "IS_UNINSTALLABLE"), UNINSTALL_SUPPORT_FILTER));
        joinCriteria = getJoinedCriteria(joinCriteria,getFilterCri(parameterList, Column.getColumn("InvSW", "INSTALLED_FORMAT"), INSTALLER_FORMAT_FILTER));        
        // This TECH_ID condition matches the InvTechSWSummary inner join that
        // updateProhibitedSWQuery adds for non-admin users.
        if(!isAdmin){
            joinCriteria = getJoinedCriteria(joinCriteria,getFilterCri(parameterList, Column.getColumn("InvTechSWSummary","TECH_ID"), "loginid"));
        }        
        selectQuery.setCriteria(joinCriteria);
        return selectQuery;
    }   
    
    private SelectQuery setPSWResCriInSelectQuery(SelectQuery selectQuery, HashMap parameterList) {
        Criteria joinCriteria = selectQuery.getCriteria();

        // swid and prohibitedswid both filter InvSW.SOFTWARE_ID, so when both are given with
        // different ids, no row can satisfy both conditions.
        joinCriteria = getJoinedCriteria(joinCriteria, getFilterCri(parameterList, Column.getColumn("InvSW", "SOFTWARE_ID"), "swid"));
        joinCriteria = getJoinedCriteria(joinCriteria, getFilterCri(parameterList, Column.getColumn("InvSW", "SOFTWARE_ID"), "prohibitedswid"));        
        Criteria domainCri = getFilterCri(parameterList, Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), DOMAIN_FILTER);
        Criteria branchOfficeCri = getFilterCri(parameterList, Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), BRANCH_OFFICE_FILTER);
        joinCriteria = getJoinedCriteria(joinCriteria,(domainCri == null ? branchOfficeCri : domainCri));

        joinCriteria = getJoinedCriteria(joinCriteria, getFilterCri(parameterList, Column.getColumn("Computer", "OS_PLATFORM"), PLATFORM_FILTER));
        joinCriteria = getJoinedCriteria(joinCriteria, getFilterCri(parameterList, Column.getColumn("ResourceLiveStatus", "STATUS"), "livestatusfilter"));
        joinCriteria = getJoinedCriteria(joinCriteria, getFilterCri(parameterList, Column.getColumn("InvSWExtn", "ARCHITECTURE"), OS_COMPATIBILITY_FILTER));
        joinCriteria = getJoinedCriteria(joinCriteria, getFilterCri(parameterList, Column.getColumn("InvSW", "SW_TYPE"), LICENSE_TYPE_FILTER));
        joinCriteria = getJoinedCriteria(joinCriteria, getFilterCri(parameterList, Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), ACCESS_TYPE_FILTER));
        joinCriteria = getJoinedCriteria(joinCriteria, getFilterCri(parameterList, Column.getColumn("InvSWLicenseUsage", "COMPLIANT_STATUS"), COMPLIANCE_STATUS_FILTER));
        // Category goes through getCategoryFilterCri, so a known category name also matches its
        // paired fixed string.
        joinCriteria = getJoinedCriteria(joinCriteria, getCategoryFilterCri(parameterList, Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME"), CATEGORY_FILTER));
        
        //Adding API filters
        if (parameterList.get("prohibitedswid") != null) {
            // With prohibitedswid present, the software must also be flagged as prohibited. The
            // direct and() call needs a non-null joinCriteria, which the prohibitedswid filter
            // above supplies whenever that value is neither empty nor the text null.
            joinCriteria = joinCriteria.and(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"),InvStatusConstants.ACCESS_TYPE_PROHIBITED,QueryConstants.EQUAL);
        }
        
        // Uses the same custom group handling as setHWResCriInSelectQuery: the two joins and the
        // GroupResource id and name columns are added only when no domain or branch criterion was
        // built.
        String customGpStr = String.valueOf(parameterList.get(CUSTOMGROUPFILTER));
        if (!"null".equalsIgnoreCase(customGpStr) && !"all".equals(customGpStr)) {
            if ((domainCri == null) && (branchOfficeCri == null)) {
                selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"},
                        new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
                
                selectQuery.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"GROUP_RESOURCE_ID"},
                        new String[]{"RESOURCE_ID"}, "CustomGroupMemberRel", "GroupResource", Join.INNER_JOIN));
                Criteria cgCriteria = new Criteria(Column.getColumn("GroupResource", "NAME", "GroupResourceName"), customGpStr,
                        QueryConstants.EQUAL);
                selectQuery.addSelectColumn(new Column("GroupResource", "RESOURCE_ID", "GroupResourceId"));
                selectQuery.addSelectColumn(new Column("GroupResource", "NAME", "GroupResourceName"));

                joinCriteria = getJoinedCriteria(joinCriteria, cgCriteria);
            }
        }
        selectQuery.setCriteria(joinCriteria);
        return selectQuery;
    }

    /**
     * Filters by license id (licid), managed software id (licswid), domain or else branch, and
     * license name (licensefilter). Each filter is skipped when its parameter is missing or empty.
     */
    private SelectQuery setLicenseResCriInSelectQuery(SelectQuery selectQuery, HashMap parameterList) {
        Criteria joinCriteria = selectQuery.getCriteria();
         //adding filter
        joinCriteria = getJoinedCriteria(joinCriteria,getFilterCri(parameterList, Column.getColumn("InvSWLicenseDetails", "LICENSE_DETAILS_ID"), "licid"));
        joinCriteria = getJoinedCriteria(joinCriteria,getFilterCri(parameterList, Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"), "licswid"));
        Criteria domainCri = getFilterCri(parameterList, Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), DOMAIN_FILTER);
        Criteria branchOfficeCri = getFilterCri(parameterList, Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), BRANCH_OFFICE_FILTER);
        joinCriteria = getJoinedCriteria(joinCriteria,(domainCri == null ? branchOfficeCri : domainCri));
        joinCriteria = getJoinedCriteria(joinCriteria,getFilterCri(parameterList, Column.getColumn("InvSWLicenseDetails", "LICENSE_NAME"), "licensefilter"));       
        selectQuery.setCriteria(joinCriteria);
        return selectQuery;
    }

    private SelectQuery setLicenseSWIDCriInSelectQuery(SelectQuery selectQuery, HashMap parameterList) {
        Criteria joinCriteria = selectQuery.getCriteria();
        // The key swID is lower-cased to swid before lookup, which is the same key
        // setPSWResCriInSelectQuery reads.
        joinCriteria = getJoinedCriteria(joinCriteria,getFilterCri(parameterList, Column.getColumn("InvSW", "SOFTWARE_ID"), "swID"));       
        selectQuery.setCriteria(joinCriteria);
        return selectQuery;
    }

    /**
     * Reads the branch key. A missing key or an empty value gives null. Any other value goes
     * through new Long, so non-numeric text throws NumberFormatException. The id is compared
     * against BranchMemberResourceRel.BRANCH_OFFICE_ID.
     */
    private Criteria getBranchCriteria(HashMap parameterList) {
        Criteria branchCriteria = null;
        String branchIdStr = String.valueOf(parameterList.get("branch"));
        if (!"null".equalsIgnoreCase(branchIdStr) && !"".equals(branchIdStr)) {
            Long branchId = new Long(branchIdStr);
            branchCriteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long(branchId), QueryConstants.EQUAL, false);
        }
        return branchCriteria;
    }

    /**
     * Unlike getFilterCri, this helper URL-decodes the value before matching, so
     * domainfilter=My%20Domain matches the name My Domain. The text all counts as no filter, as it
     * does in getSummaryTableName.
     */
    private Criteria getDomainCriteria(HashMap parameterList) {
        Criteria domainCriteria = null;
        String domainFilter = String.valueOf(parameterList.get(DOMAIN_FILTER));
        if (!"null".equalsIgnoreCase(domainFilter) && !"".equals(domainFilter) && !"all".equals(domainFilter)) {
            domainFilter = URLDecoder.decode(domainFilter);
            domainCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainFilter, QueryConstants.EQUAL, false);
        }
        return domainCriteria;
    }

    /**
     * Builds the result in steps that can overwrite one another.
     */
    private SelectQuery setUninstallStatusCriInSelectQuery(SelectQuery selectQuery, HashMap parameterList) {
        Criteria uninstallStatusCriteria = selectQuery.getCriteria();
        Criteria domainCriteria = getDomainCriteria(parameterList);
        Criteria branchCriteria = getBranchCriteria(parameterList);
        Criteria resCrit = null;
        // A resid other than the text null is parsed as a long, so an empty or non-numeric value
        // throws. The parsed id is ANDed with the existing criteria.
        String resID = String.valueOf(parameterList.get("resid"));
        if (!"null".equalsIgnoreCase(resID)) {
            long compID = Long.valueOf(resID);
            resCrit = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Long.valueOf(compID), QueryConstants.EQUAL, false);
            uninstallStatusCriteria = (uninstallStatusCriteria == null ? resCrit : resCrit.and(uninstallStatusCriteria));
        }

        // A domain criterion replaces the result with domain AND resid, or with domain alone. A
        // branch criterion then replaces it again in the same way. For resid=42 with both domain
        // and branch given, the query ends with branch AND ManagedComputer.RESOURCE_ID = 42.
        if (domainCriteria != null) {
            uninstallStatusCriteria = (resCrit == null ? domainCriteria : domainCriteria.and(resCrit));
        }
        if (branchCriteria != null) {
            uninstallStatusCriteria = (resCrit == null ? branchCriteria : branchCriteria.and(resCrit));
        }
        selectQuery.setCriteria(uninstallStatusCriteria);
        return selectQuery;
    }

    /**
     * Applies domain or else branch, the swmeruleid filter on
     * SystemAppDefUsageSummary.APP_DEFINITION_ID, and, only when neither domain nor branch was
     * given, the custom group joins and columns.
     */
    private SelectQuery setSWMSummaryCriInSelectQuery(SelectQuery selectQuery, HashMap parameterList) {
        Criteria swCriteria = selectQuery.getCriteria();
        Criteria domainCri = getFilterCri(parameterList, Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), DOMAIN_FILTER);
        Criteria branchOfficeCri = getFilterCri(parameterList, Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), BRANCH_OFFICE_FILTER);
        
        swCriteria = getJoinedCriteria(swCriteria,(domainCri == null ? branchOfficeCri : domainCri));
        swCriteria = getJoinedCriteria(swCriteria,getFilterCri(parameterList, Column.getColumn("SystemAppDefUsageSummary", "APP_DEFINITION_ID"), "swmeruleid"));
        String customGpStr = String.valueOf(parameterList.get(CUSTOMGROUPFILTER));
        if(!"null".equalsIgnoreCase(customGpStr) && !"all".equals(customGpStr))
        {
            if((domainCri == null) && (branchOfficeCri == null)){
            selectQuery.addJoin(new Join("Resource","CustomGroupMemberRel", new String[]{"RESOURCE_ID"} , new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN ));
            selectQuery.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[] {"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"},  "CustomGroupMemberRel" , "GroupResource", Join.INNER_JOIN));
            Criteria cgCriteria = new Criteria(Column.getColumn("GroupResource","NAME","GroupResourceName"),customGpStr , QueryConstants.EQUAL); 
            selectQuery.addSelectColumn(new Column("GroupResource", "RESOURCE_ID", "GroupResourceId"));
            selectQuery.addSelectColumn(new Column("GroupResource", "NAME", "GroupResourceName"));
            
            swCriteria = getJoinedCriteria(swCriteria, cgCriteria);
            }
        }
        selectQuery.setCriteria(swCriteria);
        return selectQuery;
    }
    
    /**
     * Starts with a non-zero SW_COUNT condition and then ANDs the optional filters.
     */
    private SelectQuery setSoftwareSummaryCriInSelectQuery(SelectQuery selectQuery, HashMap parameterList) {        
        Criteria swCriteria = selectQuery.getCriteria();
        // Hides software with zero installations. The table is chosen from this request's
        // parameters, the same way getSoftwareViewSelectQuery chooses it.
        String swTableName = getSummaryTableName(parameterList, "SW");
        Criteria countCriteria = new Criteria(Column.getColumn(swTableName, "SW_COUNT"), 0, QueryConstants.NOT_EQUAL);
        swCriteria = getJoinedCriteria(swCriteria,countCriteria);
        Criteria domainCri = getFilterCri(parameterList, Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), DOMAIN_FILTER);
        Criteria branchOfficeCri = getFilterCri(parameterList, Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), BRANCH_OFFICE_FILTER);        
        
        swCriteria = getJoinedCriteria(swCriteria, (domainCri == null ? branchOfficeCri : domainCri) );
        swCriteria = getJoinedCriteria(swCriteria, getFilterCri(parameterList, Column.getColumn("InvSW", "SW_TYPE"), LICENSE_TYPE_FILTER));
        swCriteria = getJoinedCriteria(swCriteria, getFilterCri(parameterList, Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), ACCESS_TYPE_FILTER));
        // Compliance uses getComplianceStatusFilterCri, so -1 asks for rows with a null status
        // instead of the literal value.
        swCriteria = getJoinedCriteria(swCriteria, getComplianceStatusFilterCri(parameterList, Column.getColumn("InvSWLicenseUsage", "COMPLIANT_STATUS"), COMPLIANCE_STATUS_FILTER));
        swCriteria = getJoinedCriteria(swCriteria, getCategoryFilterCri(parameterList, Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME"), CATEGORY_FILTER));
        
        // For a non-admin user, the same summary table must also have TECH_ID equal to the loginid
        // text, for example InvTechSWSummary.TECH_ID = "5" when no domain or branch is given.
        if (!isAdmin) {
            swCriteria = getJoinedCriteria(swCriteria, getFilterCri(parameterList, Column.getColumn(swTableName, "TECH_ID"), "loginid"));
        }

        selectQuery.setCriteria(swCriteria);
       
        return selectQuery;
    }   

    /**
     * Follows the same pattern for hardware: a non-zero HW_COUNT on the chosen table, then domain
     * or else branch, then component type, manufacturer and hardware type description.
     */
    private SelectQuery setHardwareSummaryCriInSelectQuery(SelectQuery selectQuery, HashMap parameterList) {
        Criteria hwCriteria = selectQuery.getCriteria();
        // Hides hardware with zero installations, using the table chosen from this request's
        // parameters, the same way getHardwareViewSelectQuery chooses it.
        String hwTableName = getSummaryTableName(parameterList, "HW");
        Criteria countCriteria = new Criteria(Column.getColumn(hwTableName, "HW_COUNT"), 0, QueryConstants.NOT_EQUAL);
        hwCriteria = (hwCriteria == null ? countCriteria : hwCriteria.and(countCriteria));
        Criteria domainCri = getFilterCri(parameterList, Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), DOMAIN_FILTER);
        Criteria branchOfficeCri = getFilterCri(parameterList, Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), BRANCH_OFFICE_FILTER);
        
        hwCriteria = getJoinedCriteria(hwCriteria,(domainCri == null ? branchOfficeCri : domainCri));        
        // The camel-case keys typeFilter, manufacturerFilter and hardwareTypeFilter are
        // lower-cased before lookup, so requests must send typefilter, manufacturerfilter and
        // hardwaretypefilter.
        hwCriteria = getJoinedCriteria(hwCriteria,getFilterCri(parameterList, Column.getColumn("InvHW", "COMPONENT_TYPE"), "typeFilter"));
        hwCriteria = getJoinedCriteria(hwCriteria,getFilterCri(parameterList, Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"), "manufacturerFilter"));       
        hwCriteria = getJoinedCriteria(hwCriteria,getFilterCri(parameterList, Column.getColumn("InvHardwareType", "DESCRIPTION"), "hardwareTypeFilter"));
        

        // With no filters and a non-admin loginid of 5, the criteria become
        // InvTechHWSummary.HW_COUNT != 0 AND InvTechHWSummary.TECH_ID = "5".
        if (!isAdmin) {
            hwCriteria = getJoinedCriteria(hwCriteria,getFilterCri(parameterList, Column.getColumn(hwTableName, "TECH_ID"), "loginid"));            
        }

        selectQuery.setCriteria(hwCriteria);
        
        return selectQuery;
    }

    /**
     * Filters one computer's installed software through resid (the key resID is lower-cased), plus
     * license type, access type, compliance status, category and architecture. Compliance here
     * uses getFilterCri, so -1 is matched as a literal value rather than as a null status.
     */
    private SelectQuery setInstalledSwCriInSelectQuery(SelectQuery selectQuery, HashMap parameterList) {
        Criteria swCriteria = selectQuery.getCriteria();
        swCriteria = getJoinedCriteria(swCriteria,getFilterCri(parameterList, Column.getColumn("InvSWInstalled", "COMPUTER_ID"), "resID"));
        swCriteria = getJoinedCriteria(swCriteria,getFilterCri(parameterList, Column.getColumn("InvSW", "SW_TYPE"), LICENSE_TYPE_FILTER));
        swCriteria = getJoinedCriteria(swCriteria,getFilterCri(parameterList, Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), ACCESS_TYPE_FILTER));               
        swCriteria = getJoinedCriteria(swCriteria,getFilterCri(parameterList, Column.getColumn("InvSWLicenseUsage", "COMPLIANT_STATUS"), COMPLIANCE_STATUS_FILTER));

        swCriteria = getJoinedCriteria(swCriteria,getCategoryFilterCri(parameterList, Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME"), CATEGORY_FILTER));
        swCriteria = getJoinedCriteria(swCriteria,getFilterCri(parameterList, Column.getColumn("InvSWExtn", "ARCHITECTURE"), OS_COMPATIBILITY_FILTER));
        selectQuery.setCriteria(swCriteria);
        selectQuery.setDistinct(true);
        return selectQuery;
    }

    /**
     * Matches the value as given. For nine known category names, compared ignoring case, it also
     * ORs in a second equality against the fixed string paired with that name, so rows stored
     * under either form match. For example, Game becomes name = "Game" OR name equal to the string
     * listed for Game. Any other value, such as Utilities, gets only the single equality, and a
     * missing or empty parameter gives null.
     */
    private Criteria getCategoryFilterCri(HashMap parameterList, Column column, String parameterName) {
        String parameterValue = String.valueOf(parameterList.get(parameterName.toLowerCase()));
        Criteria filterCri = null;
        if (!"null".equalsIgnoreCase(parameterValue) && !"".equalsIgnoreCase(parameterValue)) {
            filterCri = new Criteria(column, parameterValue, QueryConstants.EQUAL, Boolean.FALSE);
            if(parameterValue.equalsIgnoreCase("Accounting")){
                filterCri = filterCri.or(new Criteria(column, "dc.inventory.sfw_category.db.Accounting", QueryConstants.EQUAL, Boolean.FALSE));
            } else if(parameterValue.equalsIgnoreCase("Database")){
                filterCri = filterCri.or(new Criteria(column, "dc.inventory.sfw_category.db.Database", QueryConstants.EQUAL, Boolean.FALSE));
            } else if(parameterValue.equalsIgnoreCase("Development")){
                filterCri = filterCri.or(new Criteria(column, "dc.inventory.sfw_category.db.Development", QueryConstants.EQUAL, Boolean.FALSE));
            } else if(parameterValue.equalsIgnoreCase("Driver")){
                filterCri = filterCri.or(new Criteria(column, "dc.inventory.sfw_category.db.Driver", QueryConstants.EQUAL, Boolean.FALSE));
            } else if(parameterValue.equalsIgnoreCase("Game")){
                filterCri = filterCri.or(new Criteria(column, "dc.inventory.sfw_category.db.Game", QueryConstants.EQUAL, Boolean.FALSE));
            } else if(parameterValue.equalsIgnoreCase("Graphics")){
                filterCri = filterCri.or(new Criteria(column, "dc.inventory.sfw_category.db.Graphics", QueryConstants.EQUAL, Boolean.FALSE));
            } else if(parameterValue.equalsIgnoreCase("Internet")){
                filterCri = filterCri.or(new Criteria(column, "dc.image.nat.internet", QueryConstants.EQUAL, Boolean.FALSE));
            } else if(parameterValue.equalsIgnoreCase("Multimedia")){
                filterCri = filterCri.or(new Criteria(column, "dc.inventory.sfw_category.db.Multimedia", QueryConstants.EQUAL, Boolean.FALSE));
            } else if(parameterValue.equalsIgnoreCase("Others")){
                filterCri = filterCri.or(new Criteria(column, "dc.common.OTHERS", QueryConstants.EQUAL, Boolean.FALSE));
            }
        }
        return filterCri;
    }

    /**
     * -1 is checked first and becomes an equality with null on the column. Other non-empty values
     * become a plain equality. Unlike the other helpers, no fourth argument is passed to Criteria.
     */
    private Criteria getComplianceStatusFilterCri(HashMap parameterList, Column column, String parameterName) {
         String parameterValue = String.valueOf(parameterList.get(parameterName.toLowerCase()));
         Criteria filterCri = null;
         if ("-1".equalsIgnoreCase(parameterValue)) {
             filterCri = new Criteria(column, null, QueryConstants.EQUAL);
         } else if (!"null".equalsIgnoreCase(parameterValue) && !"".equalsIgnoreCase(parameterValue)) {
             filterCri = new Criteria(column, parameterValue, QueryConstants.EQUAL);             
         } 
         return filterCri;
    }    

    /**
     * Base filter helper. The key is lower-cased, and the value is read through String.valueOf, so
     * an absent key gives the text null. That text, in any case, and the empty string both yield
     * null, meaning no filter. Any other value becomes an equality on the column as a string; for
     * example, residfilter=101 gives COMPUTER_ID = "101".
     */
    private Criteria getFilterCri(HashMap parameterList, Column column, String parameterName) {
        String parameterValue = String.valueOf(parameterList.get(parameterName.toLowerCase()));
        Criteria filterCri = null;
        if (!"null".equalsIgnoreCase(parameterValue) && !"".equalsIgnoreCase(parameterValue)) {
            filterCri = new Criteria(column, parameterValue, QueryConstants.EQUAL, Boolean.FALSE);
        }
        return filterCri;
    }

    /**
     * -1 expands to the column equal to null OR equal to the integer -1, so stored values of
     * either kind match. Other non-empty values become a plain equality.
     */
    private Criteria getScanStatusFilterCri(HashMap parameterList, Column column, String parameterName) {
        String parameterValue = String.valueOf(parameterList.get(parameterName.toLowerCase()));
        Criteria filterCri = null;
        if (!"null".equalsIgnoreCase(parameterValue) && !"".equalsIgnoreCase(parameterValue)) {
            if ("-1".equalsIgnoreCase(parameterValue)) {
                filterCri = new Criteria(column, null, QueryConstants.EQUAL, Boolean.FALSE);
                filterCri = filterCri.or(new Criteria(column, -1, QueryConstants.EQUAL, Boolean.FALSE));
            } else {
                filterCri = new Criteria(column, parameterValue, QueryConstants.EQUAL, Boolean.FALSE);
            }
        }
        return filterCri;
    }
    
    private Criteria getLikeFilterCri(HashMap parameterList, Column column, String parameterName) {
        String parameterValue = String.valueOf(parameterList.get(parameterName.toLowerCase()));
        Criteria filterCri = null;
        if (!"null".equalsIgnoreCase(parameterValue) && !"".equalsIgnoreCase(parameterValue)) {
            // An absent or empty value gives null. Otherwise the value is wrapped as *value* and
            // compared with LIKE.
            filterCri = new Criteria(column, new String("*" + parameterValue + "*"), QueryConstants.LIKE, Boolean.FALSE);
        }
        return filterCri;
    }

    /**
     * Builds a summary table name from three choices: Inv or InvTech by isAdmin, then the kind (SW
     * or HW), then DomainSummary when a domain is given, else BranchSummary when a branch is
     * given, else Summary. Any value other than the text null or exactly all counts, even the
     * empty string. For example, non-admin with domainfilter=CORP and kind SW gives
     * InvTechSWDomainSummary, and admin with no filters and kind HW gives InvHWSummary.
     */
    private String getSummaryTableName(HashMap parameterList, String kind) {
        String prefix = (isAdmin ? "Inv" : "InvTech") + kind;
        String domain = String.valueOf(parameterList.get(DOMAIN_FILTER));
        String branch = String.valueOf(parameterList.get(BRANCH_OFFICE_FILTER));
        if (!"null".equalsIgnoreCase(domain) && !"all".equals(domain)) {
            return prefix + "DomainSummary";
        } else if (!"null".equalsIgnoreCase(branch) && !"all".equals(branch)) {
            return prefix + "BranchSummary";
        }
        return prefix + "Summary";
    }

    /**
     * Reads network and managed counts from the domain summary when a domain is given, otherwise
     * from the branch summary when a branch is given, otherwise from the overall summary.
     */
    private SelectQuery getSoftwareViewSelectQuery(SelectQuery selectQuery, HashMap parameterList){
        // Domain is checked before branch with the same null and all rules as getSummaryTableName,
        // so the network column's table and the managed column's table come from the same scope.
        String domain        = String.valueOf(parameterList.get(DOMAIN_FILTER));
        String branch        = String.valueOf(parameterList.get(BRANCH_OFFICE_FILTER));
        Column countCol      = Column.getColumn("InvSWSummary","SW_COUNT",NETWORK_INSTALLATIONS);
        // The managed count comes from the summary table of the user (all or technician) and of
        // the filter (domain, branch or none), the same table the criteria filter on.
        Column managedCol    = Column.getColumn(getSummaryTableName(parameterList, "SW"), "SW_COUNT", MANAGED_INSTALLATIONS);
        // InvSWDomainSummary is matched by its SOFTWARE_ID to InvManagedSW.MANAGED_SW_ID and
        // joined to Resource where DOMAIN_ID equals RESOURCE_ID. The domain name criterion on
        // Resource.DOMAIN_NETBIOS_NAME, added in the criteria pass, then picks one domain's rows.
        if (!"null".equalsIgnoreCase(domain) && !"all".equals(domain)) {
            selectQuery.addJoin(new Join("InvManagedSW", "InvSWDomainSummary", new String[]{"MANAGED_SW_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            Criteria domainCriteria = new Criteria(Column.getColumn("InvSWDomainSummary", "DOMAIN_ID"), Column.getColumn("Resource", "RESOURCE_ID"), QueryConstants.EQUAL);
            if (isAdmin) {
                selectQuery.addJoin(new Join("InvSWDomainSummary", "Resource", domainCriteria, Join.INNER_JOIN));
            }else{
                selectQuery.addJoin(new Join("InvManagedSW", "InvTechSWDomainSummary", new String[]{"MANAGED_SW_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
                domainCriteria = domainCriteria.and(new Criteria(Column.getColumn("InvTechSWDomainSummary", "DOMAIN_ID"), Column.getColumn("Resource", "RESOURCE_ID"), QueryConstants.EQUAL));
                selectQuery.addJoin(new Join("InvTechSWDomainSummary", "Resource", domainCriteria, Join.INNER_JOIN));
                
            }
            countCol = Column.getColumn("InvSWDomainSummary", "SW_COUNT", NETWORK_INSTALLATIONS);
        } else if (!"null".equalsIgnoreCase(branch) && !"all".equals(branch)) {
            // Uses the same shape for branches, keyed on BranchOfficeDetails.BRANCH_OFFICE_ID. The
            // branch name criterion on BranchOfficeDetails then selects the office.
            selectQuery.addJoin(new Join("InvManagedSW", "InvSWBranchSummary", new String[]{"MANAGED_SW_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            Criteria branchCriteria = new Criteria(Column.getColumn("InvSWBranchSummary", "BRANCH_OFFICE_ID"), Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), QueryConstants.EQUAL);
            if (isAdmin) {
                selectQuery.addJoin(new Join("InvSWBranchSummary", "BranchOfficeDetails", branchCriteria, Join.INNER_JOIN));
            } else {
                selectQuery.addJoin(new Join("InvManagedSW", "InvTechSWBranchSummary", new String[]{"MANAGED_SW_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
                branchCriteria = branchCriteria.and(new Criteria(Column.getColumn("InvTechSWBranchSummary", "BRANCH_OFFICE_ID"), Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), QueryConstants.EQUAL));
                selectQuery.addJoin(new Join("InvTechSWBranchSummary", "BranchOfficeDetails", branchCriteria, Join.INNER_JOIN));
            }
            countCol = Column.getColumn("InvSWBranchSummary", "SW_COUNT", NETWORK_INSTALLATIONS);
        }else {
            // Without a domain or branch, the overall summary is joined. A non-admin user also
            // needs an InvTechSWSummary row, so the inner join drops software that lacks one.
            selectQuery.addJoin(new Join("InvManagedSW", "InvSWSummary", new String[]{"MANAGED_SW_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            if (!isAdmin) {
                selectQuery.addJoin(new Join("InvManagedSW", "InvTechSWSummary", new String[]{"MANAGED_SW_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            }
        }
        // For example, a non-admin with branchofficefilter=East gets network_installations from
        // InvSWBranchSummary and managed_installations from InvTechSWBranchSummary, while for an
        // admin both columns read the same table.
        selectQuery.addSelectColumn(countCol);
        selectQuery.addSelectColumn(managedCol);        
        selectQuery.setDistinct(true);
        return selectQuery;
    }
    
    /**
     * Builds and returns a new query rooted at InvHW and does not use the query passed in.
     */
    private SelectQuery getHardwareViewSelectQuery(SelectQuery selectQuery,HashMap parameterList) {
        SelectQuery hwSelectQuery = new SelectQueryImpl(Table.getTable("InvHW"));
        // Hardware type is joined on COMPONENT_TYPE = HARDWARE_TYPE and manufacturer on
        // MANUFACTURER_ID, both as inner joins, so hardware missing either row is left out.
        hwSelectQuery.addJoin(new Join("InvHW", "InvHardwareType", new String[]{"COMPONENT_TYPE"}, new String[]{"HARDWARE_TYPE"}, Join.INNER_JOIN));
        hwSelectQuery.addJoin(new Join("InvHW", "InvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.INNER_JOIN));
        hwSelectQuery.addSelectColumn(new Column("InvHW", "HW_ID", "InvHW.HW_ID"));
        hwSelectQuery.addSelectColumn(new Column("InvHW", "HW_NAME", "InvHW.HW_NAME"));
        hwSelectQuery.addSelectColumn(new Column("InvHardwareType", "DESCRIPTION", "InvHardwareType.DESCRIPTION"));
        hwSelectQuery.addSelectColumn(new Column("InvManufacturer", "MANUFACTURER_NAME", "InvManufacturer.MANUFACTURER_NAME"));
        Column countCol = Column.getColumn("InvHWSummary","HW_COUNT",NETWORK_INSTALLATIONS);
        // As for software, the managed count comes from the user's summary table for the filter.
        Column managedCountCol = Column.getColumn(getSummaryTableName(parameterList, "HW"), "HW_COUNT", MANAGED_INSTALLATIONS);
        String domain        = String.valueOf(parameterList.get(DOMAIN_FILTER));
        String branch        = String.valueOf(parameterList.get(BRANCH_OFFICE_FILTER));
        
        // The domain and branch cases follow the software ones but join on HW_ID. For non-admin
        // users they also select the technician table's TECH_ID column, which the no-filter case
        // does not.
        if (!"null".equalsIgnoreCase(domain) && !"all".equals(domain)) {
            hwSelectQuery.addJoin(new Join("InvHW", "InvHWDomainSummary", new String[]{"HW_ID"}, new String[]{"HW_ID"}, Join.INNER_JOIN));
            Criteria domainCriteria = new Criteria(Column.getColumn("InvHWDomainSummary", "DOMAIN_ID"), Column.getColumn("Resource", "RESOURCE_ID"), QueryConstants.EQUAL);
            if (isAdmin) {
                hwSelectQuery.addJoin(new Join("InvHWDomainSummary", "Resource", domainCriteria, Join.INNER_JOIN));
            } else {
                domainCriteria = domainCriteria.and(new Criteria(Column.getColumn("InvTechHWDomainSummary", "DOMAIN_ID"), Column.getColumn("Resource", "RESOURCE_ID"), QueryConstants.EQUAL));
                hwSelectQuery.addJoin(new Join("InvHW", "InvTechHWDomainSummary", new String[]{"HW_ID"}, new String[]{"HW_ID"}, Join.INNER_JOIN));
                hwSelectQuery.addJoin(new Join("InvTechHWDomainSummary", "Resource", domainCriteria, Join.INNER_JOIN));
                Column techIDCol = Column.getColumn("InvTechHWDomainSummary", "TECH_ID", "InvTechHWDomainSummary.TECH_ID");
                hwSelectQuery.addSelectColumn(techIDCol);
            }

            countCol = Column.getColumn("InvHWDomainSummary", "HW_COUNT", NETWORK_INSTALLATIONS);
        } else if (!"null".equalsIgnoreCase(branch) && !"all".equals(branch)) {
            hwSelectQuery.addJoin(new Join("InvHW", "InvHWBranchSummary", new String[]{"HW_ID"}, new String[]{"HW_ID"}, Join.INNER_JOIN));
            Criteria branchCriteria = new Criteria(Column.getColumn("InvHWBranchSummary", "BRANCH_OFFICE_ID"), Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), QueryConstants.EQUAL);
            if (isAdmin) {
                hwSelectQuery.addJoin(new Join("InvHWBranchSummary", "BranchOfficeDetails", branchCriteria, Join.INNER_JOIN));
            } else {
                hwSelectQuery.addJoin(new Join("InvHW", "InvTechHWBranchSummary", new String[]{"HW_ID"}, new String[]{"HW_ID"}, Join.INNER_JOIN));
                branchCriteria = branchCriteria.and(new Criteria(Column.getColumn("InvTechHWBranchSummary", "BRANCH_OFFICE_ID"), Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), QueryConstants.EQUAL));
                hwSelectQuery.addJoin(new Join("InvTechHWBranchSummary", "BranchOfficeDetails", branchCriteria, Join.INNER_JOIN));
                Column techIDCol = Column.getColumn("InvTechHWBranchSummary", "TECH_ID", "InvTechHWBranchSummary.TECH_ID");
                hwSelectQuery.addSelectColumn(techIDCol);
            }

            // countCol keeps its InvHWSummary default only in the no-filter case, which is where
            // InvHWSummary is joined.
            countCol = Column.getColumn("InvHWBranchSummary", "HW_COUNT", NETWORK_INSTALLATIONS);
        } else {
            hwSelectQuery.addJoin(new Join("InvHW", "InvHWSummary", new String[]{"HW_ID"}, new String[]{"HW_ID"}, Join.INNER_JOIN));
            if (!isAdmin) {
                hwSelectQuery.addJoin(new Join("InvHW", "InvTechHWSummary", new String[]{"HW_ID"}, new String[]{"HW_ID"}, Join.INNER_JOIN));
            }
        }
        hwSelectQuery.addSelectColumn(countCol);
        hwSelectQuery.addSelectColumn(managedCountCol);
        hwSelectQuery.setDistinct(true);
        return hwSelectQuery;
    }
     
    /**
     * Ignores the incoming query and builds one rooted at InvGroupedSW.
     */
    SelectQuery selectQueryForGroupSoftware(SelectQuery selectQuery, HashMap parameterList){
        selectQuery = new SelectQueryImpl(Table.getTable("InvGroupedSW"));
         
        Table invGroupedSWTable = Table.getTable("InvGroupedSW");
        // The subquery groups InvManagedSW by MANAGED_SW_ID and counts SOFTWARE_ID under the alias
        // SOFTWARE_ID. Because the derived table is also aliased InvManagedSW, the InvManagedSW
        // columns selected below refer to this grouped result, so its SOFTWARE_ID is a count,
        // exposed as SOFTWARE_COUNT. For example, a managed id with three InvManagedSW rows gives
        // SOFTWARE_COUNT 3.
        SelectQuery subSQ = new SelectQueryImpl(Table.getTable("InvManagedSW"));
        subSQ.addSelectColumn(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"));
        Column column_software_id = Column.getColumn("InvManagedSW", "SOFTWARE_ID").count();
        column_software_id.setColumnAlias("SOFTWARE_ID");
        subSQ.addSelectColumn(column_software_id);
        List list = new ArrayList();
        Column groupByCol = Column.getColumn("InvManagedSW", "MANAGED_SW_ID");
        list.add(groupByCol);
        GroupByClause groupBy = new GroupByClause(list);
        subSQ.setGroupByClause(groupBy);
        DerivedTable dtab = new DerivedTable("InvManagedSW", subSQ);   
        // InvGroupedSW.SOFTWARE_ID is matched to the grouped MANAGED_SW_ID, and the inner join
        // drops grouped entries that have no match.
        selectQuery.addJoin(new Join(invGroupedSWTable , dtab, new String[]{"SOFTWARE_ID"}, new String[]{"MANAGED_SW_ID"}, Join.INNER_JOIN));
           
        selectQuery.addSelectColumn(Column.getColumn("InvManagedSW","MANAGED_SW_ID","InvManagedSW.MANAGED_SW_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvManagedSW","SOFTWARE_ID","SOFTWARE_COUNT"));
        
        Table invSWData = Table.getTable("InvSW");
        selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID","InvSW.SOFTWARE_ID"));   
        selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_NAME","InvSW.SOFTWARE_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("InvSW","DISPLAY_NAME","InvSW.DISPLAY_NAME"));
        // InvSW is joined where its SOFTWARE_ID equals the grouped MANAGED_SW_ID, supplying the
        // id, name and display name per entry. Entries with no InvSW row are dropped by the inner
        // join.
        selectQuery.addJoin(new Join(dtab,invSWData,new String[] {"MANAGED_SW_ID"},new String[] {"SOFTWARE_ID"},Join.INNER_JOIN));
        
        return selectQuery;
    }
}
