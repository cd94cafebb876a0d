/*
 * Narrows hardware inventory report views using request parameters. fetchAndCacheSelectQuery adds
 * joins to the base query: a per-computer component count for view id 4111 and a last-logon user
 * for two computer summary views. setCriteria picks a criteria builder from the numeric toolID
 * parameter, adds custom group and warranty restrictions, sets the result on the query and then
 * calls the superclass. Most builders start from domain and branch criteria, add the scope
 * criteria from SoMUtil and then add one report's own filter. The view 4111 hardware filter goes
 * onto a derived table aliased SubQuery that only fetchAndCacheSelectQuery adds, so that derived
 * table must already be on the query when setCriteria runs.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.adventnet.sym.webclient.common.SYMClientUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Report action shared by several hardware inventory views; the view is chosen by the toolID
 * request parameter and by the view context's unique id.
 */
public class InvHWReportsTRAction extends DCViewRetrieverAction {

    static String className = InvHWReportsTRAction.class.getName();
    static Logger logger = Logger.getLogger(className);

    /**
     * Technician summary table used for managed counts when the request names neither a domain nor
     * a branch office; getTechnicianTableName starts from it.
     */
    private static final String BASE_TABLE_NAME = "InvTechHWSummary";

    /**
     * Extends the query returned by the superclass with derived-table joins. Nothing is added when
     * that query already contains a subquery. Each branch below adds a derived table built from a
     * subquery.
     */
    @Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
        SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
        Integer Domain_filter = new Integer(2);

        // Any exception inside the try is logged and the query is returned as far as it was built.
        // For example, a non-numeric toolID stops before the last-logon join is reached.
        if(!selectQuery.containsSubQuery()){
        HttpServletRequest request = viewCtx.getRequest();
        String toolID = request.getParameter("toolID");
        try
        {
            if ((toolID != null) && (!"".equals(toolID))) {
                int viewID = Integer.parseInt(toolID);

                // Builds a per-computer count of InvHWComponent rows, grouped by COMPUTER_ID, and
                // inner-joins it to InvComputer. Computers with no counted component drop out of
                // the view. setCriteria later narrows the subquery to one HW_ID. For example, a
                // computer with three components of the chosen hardware shows copies = 3.
                if (viewID == 4111) {
                    Table invComputerTable = Table.getTable("InvComputer");

                    // Per-computer count of hardware components, joined in as a derived table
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

                    DerivedTable dtab = new DerivedTable("SubQuery", subSQ);

                    // The alias "SubQuery" is the name getCriteriaForCompByHW searches for among
                    // the derived tables, so the two must match.
                    selectQuery.addJoin(new Join(invComputerTable, dtab, new String[] { "COMPUTER_ID" }, new String[] { "COMPUTER_ID" }, Join.INNER_JOIN));

                    Column installationCopiesCount = new Column("SubQuery", "copies");
                    installationCopiesCount.setColumnAlias("copies");
                    selectQuery.addSelectColumn(installationCopiesCount);
                }
            }
            // Both computer summary views get the last logon user from a derived table. The left
            // join keeps managed computers that have no last-logon row, with a null
            // LAST_LOGON_USER.
            if(viewCtx.getUniqueId().equalsIgnoreCase("InvComputersSummary") || viewCtx.getUniqueId().equalsIgnoreCase("InvAllComputersSummary")){
                SelectQuery selQuery = InvDBUtil.getInstance().lastLogonUserQuery();
                DerivedTable derivedTable = new DerivedTable("LastLogonTable",selQuery); 
                selectQuery.addJoin(new Join(Table.getTable("ManagedComputer"), derivedTable, new String[] { "RESOURCE_ID" }, new String[] { "RES_ID" }, Join.LEFT_JOIN));
                selectQuery.addSelectColumn(Column.getColumn("LastLogonTable", "LAST_LOGON_USER","LAST_LOGON_USER"));
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Inventory Management : Exception occured while setting criteria for hardware report views", ex);
    }
        }
        return selectQuery;
    }

    /**
     * Builds the criteria for the view and sets it on the query before calling the superclass. Any
     * failure is logged and rethrown as a RuntimeException instead of leaving the view unfiltered.
     * If the login id cannot be read, its exception is only printed and technicianID stays null.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        logger.log(Level.FINE, "Inventory Manangement : setCriteria in InvHWReportsTRAction");
        HttpServletRequest request = viewCtx.getRequest();
        String uniqueID = viewCtx.getUniqueId();

        String toolID = request.getParameter("toolID");
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Long technicianID = null;
        try
        {
            technicianID = SYMClientUtil.getLoginId(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
        Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();

        try
        {
            Criteria criteria = null;
            // With no toolID the id becomes 0, which matches no view branch, so criteria stays
            // null here. The custom group, warranty and domain steps below still apply.
            if(toolID == null || "".equals(toolID)){
                toolID = "0";
            }
            if((toolID != null) && (!"".equals(toolID))) {
                // A non-numeric toolID throws here. The catch below then logs and rethrows it, so
                // the view is not listed without its criteria.
                int  viewID = Integer.parseInt(toolID);
                // The OS views add the live-status criteria only when InvUtil returns one.
                if((viewID == 1110) || (viewID == 2102) || (viewID== 2103)) {
                    criteria = getCriteriaForComputerByOS(request);
                    Criteria liveStatusCriteria = InvUtil.getInstance().getLiveStatusCriteria(request);
                    if(liveStatusCriteria != null){
                        criteria = criteria.and(liveStatusCriteria);
                    }
                } else if(viewID == 2111) {
                    // For a technician who neither manages all computers nor is in MSP mode,
                    // managed counts come from technician summary tables. The InvTechHWSummary
                    // join is added here, before setColumnsForHWSummary runs, so the default
                    // managed_installations column has its table joined.
                    criteria = getCriteriaForHWSummary(request);
                    if(!isAdmin && !isMSP){
                        selectQuery.addJoin(new Join("InvHW", "InvTechHWSummary", new String[] {"HW_ID"}, new String[] {"HW_ID"}, Join.LEFT_JOIN));
                        // Uses the domain or branch technician summary table when the request
                        // filters on one, the same choice getCriteriaForHWSummary makes.
                        criteria = InvDBUtil.getInstance().getTechnicianCriteriaForViews(criteria, technicianID, getTechnicianTableName(request), "InvTechHWSummary");
                    }
                    // setColumnsForHWSummary may replace the joins and count columns with domain
                    // or branch variants. The criteria built above name the same summary tables.
                    selectQuery = setColumnsForHWSummary(request, selectQuery);
                } else if(viewID == 4111) {
                    // getCriteriaForCompByHW finds the derived table aliased SubQuery among these
                    // and sets the HW_ID filter on it.
                    List derivedTables = selectQuery.getDerivedTables();
                    criteria = getCriteriaForCompByHW(derivedTables, request);
                    // Distinct is turned on for view 4111.
                    selectQuery.setDistinct(true);
    }

                else if(viewID == 1115) {
                    criteria = getCriteriaForComputerByType(request);
                }else if(viewID == 1909){
                    // A sharedWith value limits rows to that share user name. The presence of any
                    // shareControl value, whatever it is, adds a filter that keeps rows whose
                    // WRITE or FULL_CONTROL permission equals "allow".
                    criteria = getCommonReportCriteria(request);
                    String sharedWith = request.getParameter("sharedWith");
                    String shareControl = request.getParameter("shareControl");
                    if(sharedWith !=null && !sharedWith.equalsIgnoreCase("")){
                        Criteria shareControlCrit= new Criteria(Column.getColumn("InvSharePermissions", "SHARE_USER_NAME"), sharedWith,  QueryConstants.EQUAL,false);
                        criteria = criteria.and(shareControlCrit);
    }
                    if(shareControl !=null && !shareControl.equalsIgnoreCase("")){
                        String compareString="allow";
                        Criteria writeShareControlCrit = new Criteria(Column.getColumn("InvSharePermissions","WRITE"),compareString,QueryConstants.EQUAL,false) ;
                        Criteria fullControlCrit = new Criteria(Column.getColumn("InvSharePermissions","FULL_CONTROL"),compareString,QueryConstants.EQUAL,false);
                                criteria = criteria.and(writeShareControlCrit.or(fullControlCrit)); 
                    }
                } else if(viewID == 1119) {
                    criteria = getCommonReportCriteria(request);
                } else if(viewID == 1114){
                    criteria = getCriteriaForComputerByAge(request);
                } else if(viewID == 1111) {
                    criteria = getCriteriaForComputerByManufacturer(request);
                } else if(viewID == 1112){
                    criteria = getCriteriaForComputerByMemory(request);
                } else if(viewID == 1113){
                    criteria = getCriteriaForComputerByDisk(request);
                } else if(viewID == 1118){
                    criteria = getCriteriaForComputerByDiskDetail(request);
                }
                else if (viewID == 2201)
                {
                    criteria = getCriteriaForComputerByMappedDiskDetail(request);
                }

                // Any customGroup value other than "all" inner-joins group membership, so only
                // resources in that group remain. getCustomGroupCriteria tests the same condition,
                // so it returns a criteria whenever this branch runs.
                String customGpStr = request.getParameter("customGroup");
                if((customGpStr != null)&&(!"all".equals(customGpStr))){
                    selectQuery.addJoin(new Join("Resource","CustomGroupMemberRel",new String[]{"RESOURCE_ID"},new String[]{"MEMBER_RESOURCE_ID"},Join.INNER_JOIN));
                    Criteria cgCrit = getCustomGroupCriteria(request);
                    criteria = InvReportsUtil.getInstance().addCriteria(criteria, cgCrit);
                }

                logger.log(Level.INFO, "Inventory Management : Criteria for hardware report view with view id : "+viewID+" is : "+criteria);
            }

            // Two views add domain and branch criteria keyed on the "branch" parameter. When an
            // undefinedWarranty parameter is present, whatever its value, rows are limited to a
            // precomputed list of computer ids.
            if(uniqueID.equals("InvUnIdentifiedWarranty") || uniqueID.equals("InvComputersCustomData")){
                Criteria domainCri = getDomainAndBranchCriteria(request);
                criteria = InvReportsUtil.getInstance().addCriteria(criteria,domainCri);
		        String warr = request.getParameter("undefinedWarranty");
                logger.log(Level.INFO, "Inventory Management sq = "+RelationalAPI.getInstance().getSelectSQL(selectQuery));
                logger.log(Level.INFO, "Inventory Management criteria = "+criteria);
                if(warr != null){
					ArrayList cols = new ArrayList();
					SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputer"));
					// The left join keeps computers that have no InvComputerExtn row. Their expiry
					// date reads as null and matches the null test, so they count as having no
					// warranty date, just like a stored 0.
					query.addJoin(new Join("InvComputer","InvComputerExtn",new String[]{"COMPUTER_ID"},new String[]{"COMPUTER_ID"},Join.LEFT_JOIN));
					Criteria crit1 = new Criteria(Column.getColumn("InvComputerExtn","WARRANTY_EXPIRY_DATE"),Long.valueOf(0L),QueryConstants.EQUAL);
					crit1 = crit1.or(new Criteria(Column.getColumn("InvComputerExtn","WARRANTY_EXPIRY_DATE"),null,QueryConstants.EQUAL));
                    query.addSelectColumn(Column.getColumn("InvComputer","COMPUTER_ID"));
                    // With a customer id, the id list is limited to that customer's resources.
                    if(customerID != null){
                        query.addJoin(new Join("InvComputer","Resource",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
                        crit1 = crit1.and(new Criteria(Column.getColumn("Resource","CUSTOMER_ID"),customerID,QueryConstants.EQUAL));
                    }
					query.setCriteria(crit1);	
					DataObject dobj = DataAccess.get(query);
					if(!dobj.isEmpty())
					{
						Iterator iterator = dobj.getRows("InvComputer");
						while (iterator.hasNext()) {
							Row row = (Row)iterator.next();
							cols.add(row.get("COMPUTER_ID"));
						}	
					}
                    // The collected COMPUTER_ID values are matched against Resource.RESOURCE_ID
                    // with IN.
                    criteria = InvReportsUtil.getInstance().addCriteria(criteria, new Criteria(Column.getColumn("Resource","RESOURCE_ID"),cols.toArray(), QueryConstants.IN));
                }
            }
            // A null criteria leaves any criteria already on the query unchanged.
            if(criteria != null) {
                selectQuery.setCriteria(criteria);
            }
            logger.log(Level.WARNING,"Select query for Hardware reports : "+RelationalAPI.getInstance().getSelectSQL(selectQuery));
        } catch(Exception ex) {
            SyMLogger.error(logger, "InvHWReportsTRAction","SetCriteria", "Inventory Management : Exception occured while setting criteria for hardware report views", ex);
            throw new RuntimeException(ex);
        }
        // Runs after this method's criteria are set on the query, so the superclass receives the
        // completed query.
        super.setCriteria(selectQuery, viewCtx);
    }


    /**
     * Picks the technician summary table for view 2111. A URL-decoded domain other than "all"
     * selects the domain table. A non-empty branchOffice then overrides that, so domain=CORP with
     * branchOffice=7 yields InvTechHWBranchSummary.
     */
    private String getTechnicianTableName(HttpServletRequest request) throws Exception
    {
      String tableName = BASE_TABLE_NAME;
      // The domain is taken from the raw query string and decoded here as UTF-8, the same way
      // getCriteriaForHWSummary reads it.
      HashMap<String,String> reqParamsMap = InvDBUtil.getInstance().getRequestParamsMapFromQueryString(request);
      if(reqParamsMap.containsKey("domain") && !"all".equals(URLDecoder.decode(reqParamsMap.get("domain"),"UTF-8"))){
        tableName = "InvTechHWDomainSummary";
      }
      String branchIdStr = request.getParameter("branchOffice");
      if ((branchIdStr != null) && (!branchIdStr.equals(""))) {
        tableName = "InvTechHWBranchSummary";
      }
      return tableName;
    }

    /**
     * Returns domain, branch-office and scope criteria for the outer query. A hwID goes on the
     * SubQuery derived table instead, so only components of that hardware are counted and
     * computers without any drop out through the inner join. setCriteria replaces any criteria the
     * subquery already had.
     */
    private Criteria getCriteriaForCompByHW(List derivedTables, HttpServletRequest request)
      throws Exception
    {
      Criteria criteria = getDomainAndBranchOfficeCriteria(request);

      Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
      criteria = InvReportsUtil.getInstance().addCriteria(criteria,scopeCriteria);

      String hwID = request.getParameter("hwID");
      if ((hwID != null) && (!"".equals(hwID))) {
        // A non-numeric hwID throws NumberFormatException, which setCriteria rethrows.
        Long hardwareID = new Long(hwID);

        Criteria hwIDCrit = new Criteria(Column.getColumn("InvHWComponent", "HW_ID"), hardwareID, QueryConstants.EQUAL);

        for (Object objTable : derivedTables) {
          if ((objTable instanceof DerivedTable)) {
            DerivedTable dtable = (DerivedTable)objTable;
            if (dtable.getTableAlias().equals("SubQuery")) {
              SelectQuery subQuery = (SelectQuery)dtable.getSubQuery();
              subQuery.setCriteria(hwIDCrit);
            }
          }
        }
      }

      return criteria;
    }

    /**
     * Adds an equality filter on the BIOS installation year unless year is absent or "all". A
     * non-numeric year throws from parseInt.
     */
    private Criteria getCriteriaForComputerByAge(HttpServletRequest request)
      throws Exception
    {
      // The result is ANDed directly with YearCrit, so this relies on a non-null criteria coming
      // out of the domain, branch and scope step.
      Criteria criteria = getDomainAndBranchCriteria(request);

      Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
      criteria = InvReportsUtil.getInstance().addCriteria(criteria,scopeCriteria);

      String year = request.getParameter("year");

      if ((year != null) && (!"all".equals(year))) {
        int yearOfInstallation = Integer.parseInt(year);

        Criteria YearCrit = new Criteria(Column.getColumn("InvBios", "YEAR_OF_INSTALLATION"), new Integer(yearOfInstallation), QueryConstants.EQUAL);


        criteria = criteria.and(YearCrit);
      }

      return criteria;
    }

    /**
     * Each of the four optional bounds is parsed as a Long and ANDed in. Lower bounds are
     * inclusive and upper bounds exclusive. For example, totalLValue=100 and totalHValue=250 keep
     * 100 <= TOTAL_SIZE_GB < 250. FREE_SPACE_GB works the same way.
     */
    private Criteria getCriteriaForComputerByDisk(HttpServletRequest request)
      throws Exception
    {
      Criteria criteria = getDomainAndBranchCriteria(request);

      Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
      criteria = InvReportsUtil.getInstance().addCriteria(criteria,scopeCriteria);

      String totalLValue = request.getParameter("totalLValue");
      String totalHValue = request.getParameter("totalHValue");
      String freeLValue = request.getParameter("freeLValue");
      String freeHValue = request.getParameter("freeHValue");

      if ((totalLValue != null) && (!totalLValue.equals("")))
      {
        Long totalLValue_gb = new Long(totalLValue);
        Criteria diskCrit = new Criteria(Column.getColumn("InvComputer", "TOTAL_SIZE_GB"), totalLValue_gb, QueryConstants.GREATER_EQUAL);

        criteria = criteria.and(diskCrit);
      }
      if ((totalHValue != null) && (!totalHValue.equals("")))
      {
        Long totalHValue_gb = new Long(totalHValue);
        Criteria diskCrit = new Criteria(Column.getColumn("InvComputer", "TOTAL_SIZE_GB"), totalHValue_gb, QueryConstants.LESS_THAN);

        criteria = criteria.and(diskCrit);
      }
      if ((freeLValue != null) && (!freeLValue.equals("")))
      {
        Long freeLValue_gb = new Long(freeLValue);
        Criteria diskCrit = new Criteria(Column.getColumn("InvComputer", "FREE_SPACE_GB"), freeLValue_gb, QueryConstants.GREATER_EQUAL);
        criteria = criteria.and(diskCrit);
      }

      if ((freeHValue != null) && (!freeHValue.equals("")))
      {
        Long freeHValue_gb = new Long(freeHValue);
        Criteria diskCrit = new Criteria(Column.getColumn("InvComputer", "FREE_SPACE_GB"), freeHValue_gb, QueryConstants.LESS_THAN);
        criteria = criteria.and(diskCrit);
      }

      return criteria;
    }

    /**
     * Matches the manufacturer name exactly, as given, unless it is absent or "all".
     */
    private Criteria getCriteriaForComputerByManufacturer(HttpServletRequest request) throws Exception
    {
      Criteria criteria = getDomainAndBranchCriteria(request);
      Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
      criteria = InvReportsUtil.getInstance().addCriteria(criteria,scopeCriteria);

      String manufacturer = request.getParameter("manufacturer");

      if ((manufacturer != null) && (!"all".equals(manufacturer))) {
        Criteria manufacturerCrit = new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"), manufacturer, QueryConstants.EQUAL);


        criteria = criteria.and(manufacturerCrit);
      }

      return criteria;
    }

    /**
     * Only domain, branch and scope criteria; used by the share and common report views.
     */
    private Criteria getCommonReportCriteria(HttpServletRequest request)
      throws Exception
    {
      Criteria criteria = getDomainAndBranchCriteria(request);

      Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
      criteria = InvReportsUtil.getInstance().addCriteria(criteria,scopeCriteria);

      return criteria;
    }

    /**
     * memRange, unless absent or any-case "all", is parsed as an int and turned into a criteria by
     * InvDBUtil.getMemoryCriteria. Otherwise a null memCriteria is passed on to addCriteria.
     */
    private Criteria getCriteriaForComputerByMemory(HttpServletRequest request)
      throws Exception
    {
      Criteria criteria = getDomainAndBranchCriteria(request);

      Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
      criteria = InvReportsUtil.getInstance().addCriteria(criteria,scopeCriteria);

      Criteria memCriteria = null;

      String memRange = request.getParameter("memRange");
      if ((memRange != null) && (!memRange.equalsIgnoreCase("all"))) {
        memCriteria = InvDBUtil.getInstance().getMemoryCriteria(Integer.parseInt(memRange));
      }

      criteria = InvReportsUtil.getInstance().addCriteria(criteria,memCriteria);

      return criteria;
    }

    /**
     * Filters installed software by name and always pairs the name filter with SW_FAMILY equal to
     * osType. "Unknown" keeps names matching none of the listed patterns. "all" or no osName adds
     * no OS filter at all, not even the family one.
     */
    private Criteria getCriteriaForComputerByOS(HttpServletRequest request)
      throws Exception
    {
      Criteria criteria = getDomainAndBranchCriteria(request);
      // osType is compared with InvSW.SW_FAMILY in both branches below.
      Integer osType = new Integer(2);

      Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
      criteria = InvReportsUtil.getInstance().addCriteria(criteria,scopeCriteria);
      String osName = request.getParameter("osName");

      if("Unknown".equals(osName)) {
       // Operating systems matching none of the known names
       Column column = Column.getColumn("InvSW","SOFTWARE_NAME");
       Criteria osCrit = new Criteria(column,new String("*Vista*"),QueryConstants.NOT_LIKE, false);
	  osCrit = osCrit.and(new Criteria(column,new String("*Windows XP*"),QueryConstants.NOT_LIKE, false));
	     osCrit = osCrit.and(new Criteria(column,new String("*Windows 2000*"),QueryConstants.NOT_LIKE, false));
             osCrit = osCrit.and(new Criteria(column,new String("*Server*"),QueryConstants.NOT_LIKE, false));
	     osCrit = osCrit.and(new Criteria(column,new String("*Windows 8*"),QueryConstants.NOT_LIKE, false));
	  osCrit = osCrit.and(new Criteria(column,new String("*Mac OS*"),QueryConstants.NOT_LIKE, false));
	     osCrit = osCrit.and(new Criteria(column,new String("*Ubuntu*"),QueryConstants.NOT_LIKE, false));
	     osCrit = osCrit.and(new Criteria(column,new String("*red hat*"),QueryConstants.NOT_LIKE, false));
	     osCrit = osCrit.and(new Criteria(column,new String("*redhat*"),QueryConstants.NOT_LIKE, false));
	     osCrit = osCrit.and(new Criteria(column,new String("*fedora*"),QueryConstants.NOT_LIKE, false));
	     osCrit = osCrit.and(new Criteria(column,new String("*mandriva*"),QueryConstants.NOT_LIKE, false));
         osCrit = osCrit.and(new Criteria(column,new String("*mageia*"),QueryConstants.NOT_LIKE, false));
	     osCrit = osCrit.and(new Criteria(column,new String("*debian*"),QueryConstants.NOT_LIKE, false));
	     osCrit = osCrit.and(new Criteria(column,new String("*centos*"),QueryConstants.NOT_LIKE, false));
	     osCrit = osCrit.and(new Criteria(column,new String("*suse*"),QueryConstants.NOT_LIKE, false));
            osCrit = osCrit.and(new Criteria(column,new String("*windows*"),QueryConstants.NOT_LIKE, false));
	      osCrit = osCrit.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), osType,QueryConstants.EQUAL));
       criteria = InvReportsUtil.getInstance().addCriteria(criteria, osCrit);
          } else if ((osName != null) && (!"all".equals(osName))) {
      // The name is wrapped in '*' wildcards, so osName "Windows 10" matches any SOFTWARE_NAME
      // containing "Windows 10". Redhat also matches "red hat", and Linux Mint also matches
      // "mint".
      String critStr = "*" + osName + "*";
      Column column = Column.getColumn("InvSW","SOFTWARE_NAME");
      Criteria osCrit = null;
      if (!(osName.contains("Mac OS")))
      {
         osCrit = new Criteria(column,critStr,QueryConstants.LIKE, Boolean.FALSE);
         if(osName.equalsIgnoreCase("Redhat")){
	         osCrit = osCrit.or(new Criteria(column,new String("*red hat*"),QueryConstants.LIKE,Boolean.FALSE));
         }
         if(osName.equalsIgnoreCase("Linux Mint")){
	         osCrit = osCrit.or(new Criteria(column,new String("*mint*"),QueryConstants.LIKE,Boolean.FALSE));
		 }
      }
      else
      {
        // Any name containing "Mac OS" other than exactly "Mac OS X" or "Mac OS X -" is treated as
        // the server case and matched against two exact server names. The two listed names use a
        // wildcard match that excludes names shaped like "*Mac*Server*".
        if(!(osName.equals("Mac OS X"))  && !(osName.equals("Mac OS X -")))
        {
          osCrit = new Criteria(column,"Mac OS X Server",QueryConstants.EQUAL);
          osCrit = osCrit.or(new Criteria(column,"MAC OS Server", QueryConstants.EQUAL));
        }  
        else
        { 
          osCrit = new Criteria(column,new String("*" + osName +"*"),QueryConstants.LIKE);
	  osCrit = osCrit.and(new Criteria(column,new String("*Mac*Server*"),QueryConstants.NOT_LIKE));
	}
      }
      criteria = InvReportsUtil.getInstance().addCriteria(criteria,osCrit);
      criteria = criteria.and(new Criteria(Column.getColumn("InvSW","SW_FAMILY"),osType,QueryConstants.EQUAL));
    }

      return criteria;
    }

    /**
     * The type parameter is parsed as a Long computer type id; "all" or absence leaves only the
     * domain, branch and scope criteria.
     */
    private Criteria getCriteriaForComputerByType(HttpServletRequest request)
      throws Exception
    {
      Criteria criteria = getDomainAndBranchCriteria(request);

      Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
      criteria = InvReportsUtil.getInstance().addCriteria(criteria,scopeCriteria);

      String compType = request.getParameter("type");
      if ((compType != null) && (!"all".equals(compType))) {
        Long computerTypeID = new Long(compType);

        Criteria compTypeCrit = new Criteria(Column.getColumn("ComputerType","COMPUTER_TYPE_ID"), computerTypeID,QueryConstants.EQUAL);

        criteria = InvReportsUtil.getInstance().addCriteria(criteria,compTypeCrit);
      }

      return criteria;
    }

    /**
     * Builds criteria for the hardware summary view, view 2111. The domain name is resolved to a
     * domain id for the current customer. Domain and branch office filters go on the summary
     * tables. For a technician who neither manages all computers nor is in MSP mode, the matching
     * technician tables get the same filter plus a TECH_ID match.
     */
    private Criteria getCriteriaForHWSummary(HttpServletRequest request) throws Exception {
      Criteria criteria = null;

      Long technicianID = SYMClientUtil.getLoginId(request);
      boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
        Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();

      HashMap<String,String> reqParamsMap = InvDBUtil.getInstance().getRequestParamsMapFromQueryString(request);
      String domain = null;
      if(reqParamsMap.containsKey("domain")){
        domain = URLDecoder.decode(reqParamsMap.get("domain"),"UTF-8");
      }

      if ((domain != null) && (!"all".equals(domain))) {
        Long cutomerID = CustomerInfoUtil.getInstance().getCustomerId();
        Long domainID = InvDBUtil.getInstance().getDomainID(domain, cutomerID);

        // This column is in the query only because setColumnsForHWSummary joins InvHWDomainSummary
        // when a domain is given. setCriteria calls that method after this one, and both run
        // before the query executes.
        Criteria domainCrit = new Criteria(Column.getColumn("InvHWDomainSummary", "DOMAIN_ID"),domainID,QueryConstants.EQUAL);
        if(!isAdmin && !isMSP){
          domainCrit = domainCrit.and(new Criteria(Column.getColumn("InvTechHWDomainSummary", "DOMAIN_ID"),domainID,QueryConstants.EQUAL));
        }

        criteria = InvReportsUtil.getInstance().addCriteria(criteria, domainCrit);
      }

      String branchIdStr = request.getParameter("branchOffice");
      if ((branchIdStr != null) && (!branchIdStr.equals(""))) {
        Long branchId = new Long(branchIdStr);

        // Branch filtering here reads branchOffice, the same name setColumnsForHWSummary and
        // getTechnicianTableName check.
        Criteria branchCrit = new Criteria(Column.getColumn("InvHWBranchSummary", "BRANCH_OFFICE_ID"), new Long(branchId.longValue()), QueryConstants.EQUAL);
        if(!isAdmin && !isMSP) {
          branchCrit = branchCrit.and(new Criteria(Column.getColumn("InvTechHWBranchSummary", "BRANCH_OFFICE_ID"), new Long(branchId.longValue()), QueryConstants.EQUAL));
        }

        criteria = InvReportsUtil.getInstance().addCriteria(criteria,branchCrit);
      }

      String hwType = request.getParameter("hardwareType");
      // hardwareType and manufacturer are ids parsed as Long, unlike the name match in
      // getCriteriaForComputerByManufacturer.
      if ((hwType != null) && (!"all".equals(hwType))) {
        Long hwTypeID = new Long(hwType);

        Criteria hwTypeCrit = new Criteria(Column.getColumn("InvHardwareType", "HARDWARE_TYPE"), hwTypeID,QueryConstants.EQUAL);

        criteria = InvReportsUtil.getInstance().addCriteria(criteria,hwTypeCrit);
      }

      String hwManufacturer = request.getParameter("manufacturer");
      if ((hwManufacturer != null) && (!"all".equals(hwManufacturer))) {
        Long manufacturerID = new Long(hwManufacturer);

        Criteria hwManCrit = new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"), manufacturerID,QueryConstants.EQUAL);

        criteria = InvReportsUtil.getInstance().addCriteria(criteria,hwManCrit);
      }

      // The technician id filter is skipped when the login id is null.
      if ((!isAdmin) && (technicianID != null) && (!isMSP)) {
        criteria = InvReportsUtil.getInstance().addCriteria(criteria, new Criteria(Column.getColumn("InvTechHWSummary", "TECH_ID"), technicianID, QueryConstants.EQUAL));
      }

      return criteria;
    }

    /**
     * Domain names are URL-decoded from the query string and compared with
     * Resource.DOMAIN_NETBIOS_NAME. Branch membership is read from the "branch" parameter. Returns
     * null when neither is given.
     */
    private Criteria getDomainAndBranchCriteria(HttpServletRequest request) throws Exception
    {
      Criteria criteria = null;

      HashMap<String,String> reqParamsMap = InvDBUtil.getInstance().getRequestParamsMapFromQueryString(request);
      String domain = null;
      if(reqParamsMap.containsKey("domain")){
        domain = URLDecoder.decode(reqParamsMap.get("domain"),"UTF-8");
      }

      if ((domain != null) && (!"all".equals(domain))) {
        Column critCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
        Criteria domainCrit = new Criteria(critCol,domain, QueryConstants.EQUAL, false);

        criteria = InvReportsUtil.getInstance().addCriteria(criteria,domainCrit);
      }

      String branchIdStr = request.getParameter("branch");
      if ((branchIdStr != null) && (!branchIdStr.equals(""))) {
        Long branchId = new Long(branchIdStr);

        Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long(branchId.longValue()), QueryConstants.EQUAL);

        criteria = InvReportsUtil.getInstance().addCriteria(criteria,branchCrit);
      }

      return criteria;
    }

    /**
     * Same as getDomainAndBranchCriteria except that the branch id comes from the "branchOffice"
     * parameter; used only by view 4111.
     */
    private Criteria getDomainAndBranchOfficeCriteria(HttpServletRequest request)
      throws Exception
    {
      Criteria criteria = null;

      HashMap<String,String> reqParamsMap = InvDBUtil.getInstance().getRequestParamsMapFromQueryString(request);
      String domain = null;
      if(reqParamsMap.containsKey("domain")){
        domain = URLDecoder.decode(reqParamsMap.get("domain"),"UTF-8");
      }

      if ((domain != null) && (!"all".equals(domain))) {
        Column critCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
        Criteria domainCrit = new Criteria(critCol,domain, QueryConstants.EQUAL, false);

        criteria = InvReportsUtil.getInstance().addCriteria(criteria,domainCrit);
      }

      String branchIdStr = request.getParameter("branchOffice");
      if ((branchIdStr != null) && (!branchIdStr.equals(""))) {
        Long branchId = new Long(branchIdStr);

        Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long(branchId.longValue()), QueryConstants.EQUAL);

        criteria = InvReportsUtil.getInstance().addCriteria(criteria,branchCrit);
      }

      return criteria;
    }

    /**
     * Keeps logical-disk rows with a size above 0 GB on top of the domain, branch and scope
     * criteria.
     */
    private Criteria getCriteriaForComputerByDiskDetail(HttpServletRequest request) throws Exception {
      Criteria criteria = getDomainAndBranchCriteria(request);

      Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
      criteria = InvReportsUtil.getInstance().addCriteria(criteria,scopeCriteria);

      Criteria YearCrit = new Criteria(Column.getColumn("InvHardwareType", "DESCRIPTION"), "Logical Disk", QueryConstants.EQUAL);


      Criteria totalCrit = new Criteria(Column.getColumn("InvLogicalDisk", "SIZE_GB"), Integer.valueOf(0), QueryConstants.GREATER_THAN);
      criteria = criteria.and(totalCrit);

      criteria = criteria.and(YearCrit);

      return criteria;
    }

    /**
     * Filters mapped disks of one managed computer. A userName of -1 keeps components not recorded
     * in InvHWInstalledToUserRel. Any other userName must equal the system user's COMPONENT_ID.
     * The parsed number only chooses the branch; the criteria itself compares the original string.
     */
    private Criteria getCriteriaForComputerByMappedDiskDetail(HttpServletRequest request)
    throws Exception
    {
      String resId = request.getParameter("RESOURCE_ID");

      Criteria criteria = null;
      if ((resId != null) && (!resId.equalsIgnoreCase("")))
      {
        criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resId, QueryConstants.EQUAL);
      }

      String userName = request.getParameter("userName");
      if ((userName != null) && (!userName.equalsIgnoreCase("")))
      {
        Long userComponentID = Long.parseLong(userName);
        if (userComponentID.longValue() != -1L)
        criteria = criteria.and(new Criteria(Column.getColumn("InvSystemUsers", "COMPONENT_ID"), userName, QueryConstants.EQUAL));
        else
        {
          // The NOT_IN list holds every HW_INSTALLED_ID in the table, read when this method runs.
          List idList = InvDBUtil.getColumnValuesAsList("InvHWInstalledToUserRel", "HW_INSTALLED_ID");
          Criteria anotherCriteria = new Criteria(Column.getColumn("InvHWComponent", "COMPONENT_ID"), idList.toArray(), QueryConstants.NOT_IN);

          criteria = criteria.and(anotherCriteria);
        }
      }
      return criteria;
    }

    /**
     * Adds the installations and managed_installations columns. By default both come from the
     * overall summary, with managed counts from InvTechHWSummary for a technician who neither
     * manages all computers nor is in MSP mode. A domain switches both to domain tables. A branch
     * office then overrides the domain choice, since its assignments run last.
     */
    public SelectQuery setColumnsForHWSummary(HttpServletRequest request, SelectQuery selectQuery) throws Exception
    {
      Long technicianID = SYMClientUtil.getLoginId(request);
      Boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
      Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();

      Column countCol = Column.getColumn("InvHWSummary", "HW_COUNT", "installations");
      Column managedCountCol;
      if((!isAdmin) && (!isMSP))
        {
          managedCountCol = Column.getColumn("InvTechHWSummary", "HW_COUNT", "managed_installations");
        }else{
          managedCountCol = Column.getColumn("InvHWSummary", "HW_COUNT", "managed_installations");
        }
      // The domain comes from getParameter here, which the servlet container decodes, while the
      // criteria builders decode the query string themselves.
      String domain = request.getParameter("domain");
      if ((domain != null) && (!"all".equals(domain))) {
        selectQuery.addJoin(new Join("InvHW", "InvHWDomainSummary", new String[] { "HW_ID" }, new String[] { "HW_ID" }, Join.LEFT_JOIN));

        countCol = Column.getColumn("InvHWDomainSummary", "HW_COUNT", "installations");

        if((!isAdmin) && (!isMSP)){
          selectQuery.addJoin(new Join("InvHW", "InvTechHWDomainSummary", new String[] { "HW_ID" }, new String[] { "HW_ID" }, Join.LEFT_JOIN));
          managedCountCol = Column.getColumn("InvTechHWDomainSummary", "HW_COUNT", "managed_installations");
        }
    else
        {
          managedCountCol = Column.getColumn("InvHWDomainSummary", "HW_COUNT", "managed_installations");
        }
      }

      String branch = request.getParameter("branchOffice");

      // Here "all" or an empty string means no branch.
      if ((branch != null) && (!"all".equals(branch)) && (!"".equals(branch))) {
        selectQuery.addJoin(new Join("InvHW", "InvHWBranchSummary", new String[] { "HW_ID" }, new String[] { "HW_ID" }, Join.LEFT_JOIN));

        countCol = Column.getColumn("InvHWBranchSummary", "HW_COUNT", "installations");

        if((!isAdmin) && (!isMSP)){
          selectQuery.addJoin(new Join("InvHW", "InvTechHWBranchSummary", new String[] { "HW_ID" }, new String[] { "HW_ID" }, Join.LEFT_JOIN));
          managedCountCol = Column.getColumn("InvTechHWBranchSummary", "HW_COUNT", "managed_installations");
        }
            else
        {
          managedCountCol = Column.getColumn("InvHWBranchSummary", "HW_COUNT", "managed_installations");
        }

      }

      selectQuery.addSelectColumn(countCol);
      selectQuery.addSelectColumn(managedCountCol);

      return selectQuery;
    }

    /**
     * Inner-joins Resource through InvComponent to InvPhysicalMemorySlot, so resources with no
     * slot row drop out. Adds capacity and slot counts, each aliased with its table-qualified
     * name.
     */
    private SelectQuery addJoinsForMemRep(SelectQuery selectQuery) throws Exception
    {
      Join join1 = new Join("Resource", "InvComponent", new String[] { "RESOURCE_ID" }, new String[] { "COMPUTER_ID" }, Join.INNER_JOIN);

      Join join2 = new Join("InvComponent", "InvPhysicalMemorySlot", new String[] { "COMPONENT_ID" }, new String[] { "COMPONENT_ID" }, Join.INNER_JOIN);

      selectQuery.addJoin(join1);
      selectQuery.addJoin(join2);

      Column col1 = Column.getColumn("InvPhysicalMemorySlot", "CAPACITY_IN_GB", "InvPhysicalMemorySlot.CAPACITY_IN_GB");

      Column col2 = Column.getColumn("InvPhysicalMemorySlot", "NO_OF_SLOTS", "InvPhysicalMemorySlot.NO_OF_SLOTS");

      Column col3 = Column.getColumn("InvPhysicalMemorySlot", "USED_SLOTS", "InvPhysicalMemorySlot.USED_SLOTS");

      Column col4 = Column.getColumn("InvPhysicalMemorySlot", "FREE_SLOTS", "InvPhysicalMemorySlot.FREE_SLOTS");

      selectQuery.addSelectColumn(col1);
      selectQuery.addSelectColumn(col2);
      selectQuery.addSelectColumn(col3);
      selectQuery.addSelectColumn(col4);

      return selectQuery;
    }
    /**
     * Returns null for no customGroup or "all". A non-numeric id throws NumberFormatException,
     * which setCriteria rethrows.
     */
    private Criteria getCustomGroupCriteria(HttpServletRequest request) throws Exception{
        Criteria cgCriteria = null;
        String customGpStr = request.getParameter("customGroup");
        if((customGpStr != null)&&(!"all".equals(customGpStr))){
            Long customGroupID = new Long(customGpStr);
             cgCriteria= new Criteria(Column.getColumn("CustomGroupMemberRel","GROUP_RESOURCE_ID"),customGroupID,QueryConstants.EQUAL);
        }
        return cgCriteria;
    }

}
