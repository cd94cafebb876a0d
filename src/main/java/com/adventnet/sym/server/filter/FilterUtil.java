/*
 * Reads the filters linked to a collection from the persistence tables, builds FilterComponent
 * objects, and builds lookup tables of filter choices. getFilters finds each FilterToCollection
 * row and loads that filter through getFilter's joined query. getDomainList and
 * getRemoteOfficeList then search those loaded DataObjects in memory to collect domain names or
 * branch names. getIncludePropertiesHash and getExcludePropertiesHash build a new Hashtable of
 * getAsProperties entries on every call. The String form of createFilterComponent matches a type
 * label against the include table. Query failures reach callers as SyMException code 1001; the
 * table builders log or print errors and return what they had filled.
 */
package com.adventnet.sym.server.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CriteriaCustomGroupUtil;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FilterUtil {

      /**
       * One logger for every static method in the class, so all log lines share one logger name.
       */
      private static Logger logger =
         Logger.getLogger(FilterUtil.class.getName());

    /**
     * Holds only static members, so the private constructor blocks instances.
     */
    private FilterUtil() {
    }

    /**
     * Selects FilterToCollection rows whose COLLECTION_ID equals collectionId and gathers each
     * row's FILTER_ID in the order the DataObject gives them. A collection with no linked filters
     * gives an empty list, not null. The relation table is the only one read, so the filters
     * themselves are not loaded.
     */
    public static List getFilterIds(Long collectionId) throws SyMException {
        List filterIdList = new ArrayList();
        try {
            String relTblName = "FilterToCollection";
            Column col = Column.getColumn(relTblName, "COLLECTION_ID");
            Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL);
            DataObject collRelDO = SyMUtil.getPersistence().get(relTblName, criteria);
            if (!collRelDO.isEmpty()) {
                Iterator rows = collRelDO.getRows(relTblName);
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    filterIdList.add(row.get("FILTER_ID"));
                }
            }
            return filterIdList;
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Error while retrieving filter ids " +
                    "for collection id: " + collectionId);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while retrieving filter ids " +
                    "for collection id: " + collectionId, ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Same relation lookup as getFilterIds, but each row costs one more query through getFilter,
     * which loads the whole filter tree. A collection with three linked filters therefore runs
     * four queries and returns three DataObjects, in relation-row order.
     */
    public static List getFilters(Long collectionId) throws SyMException {
        List filterList = new ArrayList();
        try {
            String relTblName = "FilterToCollection";
            Column col = Column.getColumn(relTblName, "COLLECTION_ID");
            Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL);
            DataObject collRelDO = SyMUtil.getPersistence().get(relTblName, criteria);
            if (!collRelDO.isEmpty()) {
                Iterator rows = collRelDO.getRows(relTblName);
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    Long filterId = (Long) row.get("FILTER_ID");
                    DataObject filterDO = getFilter(filterId);
                    filterDO.addRow(row);//to avoid getRow["FilterToCollection"] returning null.
                    // Keeps the DataObject that addCGCriteriaListRow returns in place of the local
                    // one, so the list holds whatever object that call hands back.
                    filterDO = CriteriaCustomGroupUtil.getInstance().addCGCriteriaListRow(filterDO);
                    filterList.add(filterDO);
                }
            }
            return filterList;
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Error while retrieving filters for collection id: " + collectionId, ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while retrieving filters for collection id: " + collectionId, ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Loads one filter and its whole expression tree in one query. The tree runs Filter, then
     * FilterExpression, then FilterComponentExpr, which branches to FilterComponentParams and
     * FilterComponentValue; FilterCompValueParams hangs off FilterComponentValue. Every join is a
     * left join, so a filter with no expressions still comes back with its Filter row. The lower
     * tables are then simply empty in the DataObject.
     */
    public static DataObject getFilter(Long filterId) throws SyMException {
        DataObject filterDO = null;
        try {
            String baseTableName = "Filter";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            query.addJoin(new Join(baseTableName, "FilterExpression", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("FilterComponentExpr", "FilterComponentParams", new String[]{"FILTER_COMP_EXPR_ID"}, new String[]{"FILTER_COMP_EXPR_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("FilterComponentExpr", "FilterComponentValue", new String[]{"FILTER_COMP_EXPR_ID"}, new String[]{"FILTER_COMP_EXPR_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("FilterComponentValue", "FilterCompValueParams", new String[]{"FILTER_COMP_VALUE_ID"}, new String[]{"FILTER_COMP_VALUE_ID"}, Join.LEFT_JOIN));
            // A null table with "*" selects every column of every joined table. Later in-memory
            // getRow and getRows calls on any of these tables then find complete rows.
            query.addSelectColumn(Column.getColumn(null, "*"));
            Column col = Column.getColumn(baseTableName, "FILTER_ID");
            // Only the base Filter row is filtered by id; the joined rows come along because they
            // match on the chained key columns.
            Criteria criteria = new Criteria(col, filterId, QueryConstants.EQUAL);
            query.setCriteria(criteria);
            filterDO = SyMUtil.getPersistence().get(query);
            logger.log(Level.FINEST, "Retrieved Filter DO = {0}", new Object[]{filterDO});
            return filterDO;
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving Filter Data from the database for filterId:- " + filterId, ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving Filter Data from the database for filterId:- " + filterId, ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Appends a negated component (isNegate true) with the given value and index to filterVec,
     * then returns index plus one. Callers can chain calls this way: starting at 0, three calls
     * leave components indexed 0, 1 and 2 in the vector and return 3. The vector is changed in
     * place and the new component is not returned.
     */
    public static int getFilterComponent(int filterConstant, String filterValue, int index, Vector filterVec) {
        FilterComponent fct = new FilterComponent(filterConstant);
        fct.setProperty("FILTER_COMP_VALUE", filterValue);
        fct.setFilterIndex(index);
        fct.setIsNegate(true);
        filterVec.add(fct);
        index++;
        logger.log(Level.FINEST, "FilterComponent for value : " + filterValue);
        return index;
    }

    /**
     * Builds a component without adding it to any collection. The comparator is stored as its
     * decimal string, so 5 becomes the property "5". The category is written straight to the
     * filterCategory field.
     */
    public static FilterComponent createFilterComponent(int type, int category, String value, int comparator, int index, boolean isNegate) {
        FilterComponent fct = new FilterComponent(type);
        fct.filterCategory = category;
        fct.setProperty("FILTER_COMP_VALUE", value);
        fct.setProperty("COMPARATOR", String.valueOf(comparator));
        fct.setFilterIndex(index);
        fct.setIsNegate(isNegate);
        return fct;
    }

    /**
     * Chooses FILTER_CONSTANT by comparing type, ignoring case, with each include entry's LABEL,
     * not its key. Type "Organizational Unit" matches the entry keyed "OU" and gets constant 3;
     * type "IP Address" matches key "IP" and gets 8. Every LABEL in the include table is distinct,
     * so at most one entry matches.
     */
    public static FilterComponent createFilterComponent(String type, String value, String dnValue, String nsValue) {
        FilterComponent fct = null;
        Hashtable includeHash = FilterUtil.getIncludePropertiesHash();
        Set set = includeHash.keySet();
        Iterator itr = set.iterator();
        while (itr.hasNext()) {
            String name = (String) itr.next();
            Properties includeProp = (Properties) includeHash.get(name);
            // This check comes before the label comparison in the first pass of the loop. A
            // criteria custom group's type is therefore switched to "CriteriaCustomGroup" before
            // any entry is compared, and it gets that entry's constant 25 instead of CustomGroup's
            // 16.
            if (type.equalsIgnoreCase("CustomGroup")) {
                // value holds the custom group name.
                String customGroupName = value;
                // A custom group that is a criteria custom group gets a CriteriaCustomGroup filter component.
                logger.log(Level.INFO, "createFilterComponent --> customGroupName :" + customGroupName);
                boolean iscriteria = CriteriaCustomGroupUtil.getInstance().isCriteriaGroup(customGroupName);
                if (iscriteria) {
                    type = "CriteriaCustomGroup";
                }
            }
            if (type.equalsIgnoreCase((String) includeProp.get("LABEL"))) {
                fct = new FilterComponent((Integer) includeProp.get("FILTER_CONSTANT"));
            }
        }
        // Uses the type after any switch, so criteria custom groups also land here. For these
        // resource-based types dnValue is kept as resourceGUID and also added as a RESOURCE_GUID
        // parameter. Branch puts it among the server parameters; the other listed types put it
        // among the common parameters.
        if ((type.equalsIgnoreCase("Organizational Unit")) || (type.equalsIgnoreCase("Group")) || (type.equalsIgnoreCase("CustomGroup")) || (type.equalsIgnoreCase("CriteriaCustomGroup")) || (type.equalsIgnoreCase("Branch")) || (type.equalsIgnoreCase("ScopeFilter"))) {
            fct.resourceGUID = dnValue;
            if (type.equalsIgnoreCase("Branch")) {
                fct.addServerFCParams("RESOURCE_GUID", dnValue);
            } else {
                fct.addCommonFCParams("RESOURCE_GUID", dnValue);
            }
        }
        // The namespace and display value are set for every type, including those that got no
        // RESOURCE_GUID above.
        fct.resourceNS = nsValue;
        fct.setProperty("FILTER_COMP_VALUE", value);
        logger.log(Level.FINEST, "FilterComponent for type {0} and value {1} created.", new Object[]{type, value, dnValue, fct});
        logger.log(Level.INFO, "FilterComponent for type {0} and value {1} created.", new Object[]{type, value, dnValue, fct});
        return fct;
    }

    /**
     * Returns form names that are keys of getExcludePropertiesHash, grouped by category. Type
     * "class" gives 14 names, "osArch" gives 2, "connection" gives 2, and "os" gives 14 Windows
     * names. "all" gives the union of the four groups, and any other string gives an empty list. A
     * null type throws inside the try, so the error is printed and an empty list is returned.
     */
    public static List getExclueList(String type) {
        List excludeList = new ArrayList();
        try {
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            // Stays "false" when there is no current customer id, which keeps the Mac names out of
            // the list. Only a cached value equal to "true", ignoring case, lets them in.
            String isMacEnabled = "false";
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            if (customerId != null) {
                isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customerId);
            }
            // *********** Criteria Filter Class Entries Starts here******************************************
            if ((type.equals("class")) || (type.equals("all"))) {
                excludeList.add("classDesktop");
                excludeList.add("classNotebook");
                excludeList.add("classTabletPC");
                excludeList.add("classTermServClient");
                excludeList.add("classMemberServer");
                excludeList.add("classDomainCont");
                excludeList.add("classAllInOne");
                excludeList.add("classLaptop");
                excludeList.add("classLPDesk");
                excludeList.add("classLunchBox");
                excludeList.add("classMiniTower");
                excludeList.add("classPortable");
                excludeList.add("classSpaceSaving");
                excludeList.add("classTower");
            }
            // *********** Criteria Filter OS Entries Starts here******************************************
            if ((type.equals("os")) || (type.equals("all"))) {
                excludeList.add("os2000");
                excludeList.add("osXP");
                excludeList.add("os2003");
                excludeList.add("osVista");
                excludeList.add("os2008");
                excludeList.add("os2008R2");
                excludeList.add("osWin7");
                excludeList.add("osWin8");
                excludeList.add("os2012");
                excludeList.add("os2012R2");
                excludeList.add("os2016");
                excludeList.add("osWin8_1");
                excludeList.add("osWin10");
                excludeList.add("os2019");
                // The Mac names are appended after the Windows ones, so with the Mac setting on an
                // "os" request returns 26 names.
                if(isMacEnabled.equalsIgnoreCase("true")){
                    excludeList.add("osMacSnowLeo");
                    excludeList.add("osMacYosemite");
                    excludeList.add("osMacServerSnowLeo");
                    excludeList.add("osMacLion");
                    excludeList.add("osMacServerLion");
                    excludeList.add("osMacMountLion");
                    excludeList.add("osMacServerMountLion");
                    excludeList.add("osMacMavericks"); 
                    excludeList.add("osMacElcapitan"); 
                    excludeList.add("osMacSierra"); 
                    excludeList.add("osMacHighSierra");
                    excludeList.add("osMacMojave");
                }
            }//Include  os.. criteria ends here

            // *********** Criteria Filter Connection Entries Starts here******************************************
            if ((type.equals("connection")) || (type.equals("all"))) {
                excludeList.add("connectionLAN");
                excludeList.add("connectionDial");
            }//Include connection criteria ends here
            // *********** Criteria Filter OS Architecture Entries Starts here******************************************
            if ((type.equals("osArch")) || (type.equals("all"))) {
                excludeList.add("osArch86");
                excludeList.add("osArch64");
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return excludeList;
    }
//exclude list ends here

    public static Hashtable getExcludePropertiesHash() {
        // Maps each form name to its Properties entry; each key equals the entry's FORM_NAME, so
        // names from getExclueList can be looked up directly. Every entry has an empty I18N_LABEL.
        // Entries in one group share a FILTER_CONSTANT and differ only in LABEL: 14 for class, 11
        // for OS, 20 for architecture and 15 for connection. A new table is built on each call, so
        // callers may change it without affecting others.
        Hashtable excludeHash = new Hashtable();
        try {
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            String isMacEnabled = "false";
            // Applies the same Mac gating as getExclueList, so the two stay in step for the
            // current customer.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            if (customerId != null) {
                isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customerId);
            }
            // *********** Criteria Filter Class Entries Starts here******************************************

            excludeHash.put("classDesktop", FilterUtil.getAsProperties(14, "classDesktop", "desktop", ""));
            excludeHash.put("classNotebook", FilterUtil.getAsProperties(14, "classNotebook", "notebook", ""));
            excludeHash.put("classTabletPC", FilterUtil.getAsProperties(14, "classTabletPC", "tabletPC", ""));
            excludeHash.put("classTermServClient", FilterUtil.getAsProperties(14, "classTermServClient", "termServClient", ""));
            excludeHash.put("classMemberServer", FilterUtil.getAsProperties(14, "classMemberServer", "memberServer", ""));
            excludeHash.put("classDomainCont", FilterUtil.getAsProperties(14, "classDomainCont", "domainController", ""));
            excludeHash.put("classAllInOne", FilterUtil.getAsProperties(14, "classAllInOne", "ALL_IN_ONE", ""));
            excludeHash.put("classLaptop", FilterUtil.getAsProperties(14, "classLaptop", "LAPTOP", ""));
            excludeHash.put("classLPDesk", FilterUtil.getAsProperties(14, "classLPDesk", "LOW_PROFILE_DESKTOP", ""));
            excludeHash.put("classLunchBox", FilterUtil.getAsProperties(14, "classLunchBox", "LUNCH_BOX", ""));
            excludeHash.put("classMiniTower", FilterUtil.getAsProperties(14, "classMiniTower", "MINI_TOWER", ""));
            excludeHash.put("classPortable", FilterUtil.getAsProperties(14, "classPortable", "PORTABLE", ""));
            excludeHash.put("classSpaceSaving", FilterUtil.getAsProperties(14, "classSpaceSaving", "SPACE_SAVING", ""));
            excludeHash.put("classTower", FilterUtil.getAsProperties(14, "classTower", "TOWER", ""));

            // *********** Criteria Filter OS Entries Starts here******************************************

            excludeHash.put("os2000", FilterUtil.getAsProperties(11, "os2000", "Microsoft Windows 2000", ""));
            excludeHash.put("osXP", FilterUtil.getAsProperties(11, "osXP", "Microsoft Windows XP", ""));
            excludeHash.put("osVista", FilterUtil.getAsProperties(11, "osVista", "Microsoft Windows Vista", ""));
            excludeHash.put("os2003", FilterUtil.getAsProperties(11, "os2003", "Microsoft Windows Server 2003", ""));
            excludeHash.put("os2008", FilterUtil.getAsProperties(11, "os2008", "Microsoft Windows Server 2008", ""));
            excludeHash.put("os2008R2", FilterUtil.getAsProperties(11, "os2008R2", "Microsoft Windows Server 2008 R2", ""));
            excludeHash.put("osWin7", FilterUtil.getAsProperties(11, "osWin7", "Microsoft Windows 7", ""));
            excludeHash.put("osWin8", FilterUtil.getAsProperties(11, "osWin8", "Microsoft Windows 8", ""));
            excludeHash.put("os2012", FilterUtil.getAsProperties(11, "os2012", "Microsoft Windows Server 2012", ""));
            excludeHash.put("os2012R2", FilterUtil.getAsProperties(11, "os2012R2", "Microsoft Windows Server 2012 R2", ""));
            excludeHash.put("os2016", FilterUtil.getAsProperties(11, "os2016", "Microsoft Windows Server 2016", ""));
            excludeHash.put("osWin8_1", FilterUtil.getAsProperties(11, "osWin8_1", "Microsoft Windows 8.1", ""));
            excludeHash.put("osWin10", FilterUtil.getAsProperties(11, "osWin10", "Microsoft Windows 10", ""));
            excludeHash.put("os2019", FilterUtil.getAsProperties(11, "os2019", "Microsoft Windows Server 2019", ""));
            //*********** Criteria Filter OS Architecture Entries Starts here******************************************
            excludeHash.put("osArch86", FilterUtil.getAsProperties(20, "osArch86", "X86", ""));
            excludeHash.put("osArch64", FilterUtil.getAsProperties(20, "osArch64", "X64", ""));
            // include connection starts here
            excludeHash.put("connectionLAN", FilterUtil.getAsProperties(15, "connectionLAN", "LAN", ""));
            excludeHash.put("connectionDial", FilterUtil.getAsProperties(15, "connectionDial", "DIALUP", ""));
            // Mac OS entries reuse the Windows OS constant 11. They are told apart only by their
            // LABEL text, which is the value carried into the filter.
            if(isMacEnabled.equalsIgnoreCase("true")){
                excludeHash.put("osMacSnowLeo", FilterUtil.getAsProperties(11, "osMacSnowLeo", "Mac OS X - Snow Leopard", ""));
                excludeHash.put("osMacYosemite", FilterUtil.getAsProperties(11, "osMacYosemite", "Mac OS X - Yosemite", ""));
                excludeHash.put("osMacServerSnowLeo", FilterUtil.getAsProperties(11, "osMacServerSnowLeo", "Mac OS X Server - Snow Leopard", ""));
                excludeHash.put("osMacLion", FilterUtil.getAsProperties(11, "osMacLion", "Mac OS X - Lion", ""));
                excludeHash.put("osMacServerLion", FilterUtil.getAsProperties(11, "osMacServerLion", "Mac OS X Server - Lion", ""));
                excludeHash.put("osMacMountLion", FilterUtil.getAsProperties(11, "osMacMountLion", "Mac OS X - Mountain Lion", ""));
                excludeHash.put("osMacServerMountLion", FilterUtil.getAsProperties(11, "osMacServerMountLion", "Mac OS X Server - Mountain Lion", ""));
                excludeHash.put("osMacMavericks", FilterUtil.getAsProperties(11, "osMacMavericks", "Mac OS X - Mavericks", ""));
                excludeHash.put("osMacElcapitan", FilterUtil.getAsProperties(11, "osMacElcapitan", "Mac OS X - El Capitan", ""));
                excludeHash.put("osMacSierra", FilterUtil.getAsProperties(11, "osMacSierra", "Mac OS X - Sierra", ""));
                excludeHash.put("osMacHighSierra", FilterUtil.getAsProperties(11, "osMacHighSierra", "Mac OS X - High Sierra", ""));
                excludeHash.put("osMacMojave", FilterUtil.getAsProperties(11, "osMacMojave", "Mac OS X - Mojave", ""));
            }
        } catch (Exception ee) {
            // As in getExclueList, an error is printed and the table built so far is returned.
            ee.printStackTrace();
        }
        return excludeHash;
    }   //exclude hash ends here

    /**
     * Keys are short ids, while the LABEL may differ: "OU" has label "Organizational Unit" and
     * "IP" has "IP Address". createFilterComponent matches on the LABEL. Some constants are shared
     * by two keys: IP and wgIP use 8, Computer and wgComputer use 9, User and wgUser use 7. Site,
     * MAC Address and WorkGroup have an empty form name, and MAC Address has no translated label.
     */
    public static Hashtable getIncludePropertiesHash() {
        Hashtable includeHash = new Hashtable();
        try {
            includeHash.put("Branch", getAsProperties(52, "excludeBranch", "Branch", I18N.getMsg("dc.conf.moretar.branch", new Object[0])));
            includeHash.put("Domain", getAsProperties(1, "excludeDomain", "Domain", I18N.getMsg("dc.common.DOMAIN", new Object[0])));
            includeHash.put("Site", getAsProperties(2, "", "Site", I18N.getMsg("dc.conf.tarsel.site", new Object[0])));
            includeHash.put("OU", getAsProperties(3, "excludeOU", "Organizational Unit", I18N.getMsg("dc.common.ORGANIZATIONAL_UNIT", new Object[0])));
            includeHash.put("Group", getAsProperties(4, "excludeGroup", "Group", I18N.getMsg("dc.rep.reportIntroTable.group", new Object[0])));
            includeHash.put("Computer", getAsProperties(9, "excludeComputer", "Computer", I18N.getMsg("dc.common.COMPUTER", new Object[0])));
            includeHash.put("IP", getAsProperties(8, "excludeIP", "IP Address", I18N.getMsg("dc.common.IP_ADDRESS", new Object[0])));
            includeHash.put("wgIP", getAsProperties(8, "excludeIP", "wgIP Address", I18N.getMsg("dc.common.IP_ADDRESS", new Object[0])));
            includeHash.put("IPRange", getAsProperties(18, "excludeIPRange", "IPRange", I18N.getMsg("dc.common.IP_RANGE", new Object[0])));
            includeHash.put("MAC Address", getAsProperties(10, "", "MAC Address", ""));
            includeHash.put("User", getAsProperties(7, "excludeUser", "User", I18N.getMsg("dc.common.USER", new Object[0])));
            includeHash.put("WorkGroup", getAsProperties(51, "", "WorkGroup", I18N.getMsg("desktopcentral.common.Workgroup", new Object[0])));
            includeHash.put("wgComputer", getAsProperties(9, "excludeComputer", "wgComputer", I18N.getMsg("dc.common.COMPUTER", new Object[0])));
            includeHash.put("wgUser", getAsProperties(7, "excludeUser", "wgUser", I18N.getMsg("dc.common.USER", new Object[0])));
            includeHash.put("CustomGroup", getAsProperties(16, "CustomGroupExclude", "CustomGroup", I18N.getMsg("dc.admin.cg.CG", new Object[0])));
            includeHash.put("CriteriaCustomGroup", getAsProperties(25, "CriteriaCustomGroupExclude", "CriteriaCustomGroup", I18N.getMsg("dc.admin.cg.CG", new Object[0])));
            includeHash.put("ScopeFilter", getAsProperties(30, "ScopeFilter", "ScopeFilter", I18N.getMsg("dc.admin.cg.CG", new Object[0])));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getting hash", ex);
        }
        return includeHash;
    }// .. include Hash ends here

    /**
     * Packs one filter choice into Properties under fixed keys. FILTER_CONSTANT is stored as a
     * boxed Integer, which createFilterComponent casts back with (Integer). Properties.getProperty
     * returns null for a value that is not a String, so this entry must be read with get.
     */
    public static Properties getAsProperties(int filterConstant, String formName, String label, String i18nlabel) {
        Properties prop = new Properties();
        prop.put("FILTER_CONSTANT", filterConstant);
        prop.put("FORM_NAME", formName);
        prop.put("LABEL", label);
        prop.put("I18N_LABEL", i18nlabel);
        return prop;
    }

    /**
     * Inner-joins Filter with FilterToCollection and returns the FILTER_TYPE of the Filter row
     * that getRow gives first. When the collection has no linked filter, the starting value 11 is
     * returned. When several filters are linked, only one of their types is reported.
     */
    public static Integer getFilterType(Long collectionId) throws SyMException {
        Integer filterType = 11;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Filter"));
            selectQuery.addJoin(new Join("Filter", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(new Column("Filter", "FILTER_ID"));
            selectQuery.addSelectColumn(new Column("Filter", "FILTER_TYPE"));
            Criteria criteria = new Criteria(new Column("FilterToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            DataObject collRelDO = SyMUtil.getPersistence().get(selectQuery);
            if (!collRelDO.isEmpty()) {
                Row row = collRelDO.getRow("Filter");
                filterType = (Integer) row.get("FILTER_TYPE");
            }
            return filterType;
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Error while retrieving filter types " +
                    "for collection id: " + collectionId);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while retrieving filter types " +
                    "for collection id: " + collectionId, ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Get domain list for collection that consists of include domain filter
     * either through filterExpression table or through Filter table (normal 
     * Filter rows).
     * @param collectionId the collection id
     * @return list of domain netbios names
     * @throws SyMException
     * @throws DataAccessException 
     */
    public static List getDomainList(Long collectionId) throws SyMException, DataAccessException {
        List netBIOSNames = new ArrayList();

        // getFilters has already loaded each filter's full joined tree. All lookups below are
        // in-memory searches of each DataObject by Criteria, with no further queries.
        List filters = getFilters(collectionId);
        // Loop for list of filter DOs
        int fsize = filters.size();
        for (int s = 0; s < fsize; s++) {
            DataObject filterDO = (DataObject) filters.get(s);
            // Unboxes the first Filter row's FILTER_TYPE into an int. Type 8 is read through the
            // expression tables, and every other type through the Filter rows themselves.
            int filterType = (Integer) filterDO.getFirstRow("Filter").get("FILTER_TYPE");
            if (filterType == 8) {
                // Check FilterExpression table for domain list row
                Row domainListRow = filterDO.getRow("FilterExpression", new Criteria(new Column("FilterExpression", "FILTER_EXPRESSION_TYPE"), Integer.valueOf(2), QueryConstants.EQUAL));
                if (domainListRow != null) {
                    Row filterComExpr = filterDO.getRow("FilterComponentExpr", new Criteria(new Column("FilterComponentExpr", "FILTER_EXPRESSION_ID"), domainListRow.get("FILTER_EXPRESSION_ID"), QueryConstants.EQUAL));
                    // Retreive all the domains (netbions names) set for
                    // the filterExpressionId.
                    Iterator<Row> domainsIter = filterDO.getRows("FilterComponentValue",
                            new Criteria(new Column("FilterComponentValue", "FILTER_COMP_EXPR_ID"),
                            filterComExpr.get("FILTER_COMP_EXPR_ID"), QueryConstants.EQUAL));
                    while (domainsIter.hasNext()) {
                        netBIOSNames.add((domainsIter.next()).get("FILTER_COMP_VALUE"));
                    }
                }
                else {
                    // With no such expression, names are gathered in two passes. The first pass
                    // takes DOMAIN_NAME from the values under every include (IS_EXCLUDE false)
                    // component expression, skipping values marked "DOMAIN_NOT_APPLICABLE". The
                    // second pass takes FILTER_COMP_VALUE from values under include expressions of
                    // class 1. Class 1 is the Domain entry's constant in getIncludePropertiesHash.
                    Criteria domainValid = new Criteria(new Column("FilterComponentValue", "DOMAIN_NAME"), "DOMAIN_NOT_APPLICABLE", QueryConstants.NOT_EQUAL);
                    Criteria isNotExclude = new Criteria(new Column("FilterComponentExpr", "IS_EXCLUDE"), Boolean.FALSE, QueryConstants.EQUAL);
                    Criteria isDomainRow = new Criteria(new Column("FilterComponentExpr", "FILTER_CLASS_ID"), Integer.valueOf(1), QueryConstants.EQUAL);
                    // Retreive FilterComExpr_ids that has isNotExclude row
                    Iterator<Row> filterCompExprIter = filterDO.getRows("FilterComponentExpr", isNotExclude);
                    while (filterCompExprIter.hasNext()) {
                        Criteria filterCompExprIdCrit = new Criteria(new Column("FilterComponentValue", "FILTER_COMP_EXPR_ID"), ((filterCompExprIter.next()).get("FILTER_COMP_EXPR_ID")), QueryConstants.EQUAL);
                        Criteria finalCriteria = filterCompExprIdCrit.and(domainValid);
                        Iterator<Row> domainsIter = filterDO.getRows("FilterComponentValue", finalCriteria);
                        while (domainsIter.hasNext()) {
                            netBIOSNames.add((domainsIter.next()).get("DOMAIN_NAME"));
                        }
                    }
                    // Retreive FilterComExpr_ids that has isNotExclude and is of domain class/resource
                    Criteria domainRowCrit = isNotExclude.and(isDomainRow);
                    Iterator<Row> domainFilterCompExprIter = filterDO.getRows("FilterComponentExpr", domainRowCrit);
                    while (domainFilterCompExprIter.hasNext()) {
                        Criteria domainListCrit = new Criteria(new Column("FilterComponentValue", "FILTER_COMP_EXPR_ID"), ((domainFilterCompExprIter.next()).get("FILTER_COMP_EXPR_ID")), QueryConstants.EQUAL);
                        Iterator<Row> domainListIter = filterDO.getRows("FilterComponentValue", domainListCrit);
                        while (domainListIter.hasNext()) {
                            netBIOSNames.add((domainListIter.next()).get("FILTER_COMP_VALUE"));
                        }
                    }
                }
            } else {
                // Other filter types carry the domain on each Filter row. The contains check skips
                // names already collected, including those from earlier filters in the loop.
                Iterator rows = filterDO.getRows("Filter");
                while (rows.hasNext()) {
                    Row filterRow = (Row) rows.next();
                    String domainName = (String) filterRow.get("DOMAIN_NETBIOS_NAME");
                    if (!(netBIOSNames.contains(domainName))) {
                        netBIOSNames.add(domainName);
                    }
                }
            }
        }

        // Names are in filter order, then in row order within each filter.
        return netBIOSNames;
    }

    /**
     * For type 8 filters, collects FILTER_COMP_VALUE from values under include expressions whose
     * FILTER_CLASS_ID is 52, the Branch constant in getIncludePropertiesHash. For any other type,
     * it uses the first Filter row's FILTER_TYPE_VALUE. Any exception, including a SyMException
     * from getFilters, is wrapped again as SyMException 1001.
     */
    public static ArrayList getRemoteOfficeList(Long collectionID) throws SyMException {
        logger.log(Level.FINEST, "Inside getRemoteList method.., collection id : " + collectionID);
        ArrayList branchNameList = new ArrayList();
        try {
            List filters = getFilters(collectionID);
            int fsize = filters.size();
            for (int s = 0; s < fsize; s++) {
                DataObject filterDO = (DataObject) filters.get(s);
                int filterType = (Integer) filterDO.getFirstRow("Filter").get("FILTER_TYPE");
                if (filterType == 8) {
                    //include exclude criteria
                    Criteria isBranchIDFilter = new Criteria(new Column("FilterComponentExpr", "FILTER_CLASS_ID"), Integer.valueOf(52), QueryConstants.EQUAL);
                    Criteria isIncludeFilter = new Criteria(new Column("FilterComponentExpr", "IS_EXCLUDE"), Boolean.FALSE, QueryConstants.EQUAL);
                    Criteria criteria = isBranchIDFilter.and(isIncludeFilter);
                    //rows for BranchId class
                    Iterator roFilterCompExprIter = filterDO.getRows("FilterComponentExpr", criteria);
                    while (roFilterCompExprIter.hasNext()) {
                        Row roFilterCOmpExprRow = (Row) roFilterCompExprIter.next();
                        Object filterCompExprID = roFilterCOmpExprRow.get("FILTER_COMP_EXPR_ID");
                        Criteria filterComponentExprCrit = new Criteria(new Column("FilterComponentValue", "FILTER_COMP_EXPR_ID"), filterCompExprID, QueryConstants.EQUAL);
                        //value for filter comp expr rows
                        Iterator roValuesIter = filterDO.getRows("FilterComponentValue", filterComponentExprCrit);
                        while (roValuesIter.hasNext()) {
                            Row roValueRow = (Row) roValuesIter.next();
                            branchNameList.add(roValueRow.get("FILTER_COMP_VALUE"));
                        }
                    }
                } else {
                    Row filterRow = filterDO.getFirstRow("Filter");
                    Object value = filterRow.get("FILTER_TYPE_VALUE");
                    if (value != null) {
                        // matches tests the whole string, so "12" counts as numeric and is turned
                        // into a name through BranchOfficeUtil, while "HQ" is added as it stands.
                        // An empty value also matches, and parseLong then throws, as it does for
                        // digits beyond the long range; the outer catch rethrows either case.
                        boolean isNumeric = value.toString().matches("[0-9]*");
                        if (isNumeric) {
                            Long branchId = Long.parseLong(value.toString());
                            final String branchOfficeName = BranchOfficeUtil.getBranchNameFromBranchId(branchId);
                            branchNameList.add(branchOfficeName);
                        } else {
                            // A non-numeric value is taken to be the branch name already and is
                            // added unchanged, without a lookup.
                            branchNameList.add(value.toString());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting the remote office list " +
                    "for collection id : " + collectionID, ex);
            throw new SyMException(1001, ex);
        }

        // Branch names are not deduplicated, so a branch named by two filters appears twice.
        return branchNameList;
    }
}// end of class
