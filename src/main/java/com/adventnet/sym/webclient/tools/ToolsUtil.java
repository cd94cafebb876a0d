/*
 * Static helpers for the preventive maintenance tools pages, backed by the persistence layer
 * reached through SyMUtil.getPersistence(). getNextSequenceValue hands out numbers from a named
 * DCSequence row. getSelectedTools and the two domain list methods build SelectQuery joins over
 * the collection tables and read labels or domain names from the resulting DataObject; each domain
 * method delegates to its own overload of getFilterCollectionRelDO. validateSchedulerForm reads a
 * Struts form stored in the HTTP session, and getNavigationForInvPage stores a breadcrumb list
 * there. Data access failures are wrapped in SyMException with code 1001.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.DynaActionForm;

public class ToolsUtil {

    /**
     * Feeds the logger name, so output from these helpers appears under the fully qualified class
     * name.
     */
    static String className = ToolsUtil.class.getName();

    static Logger out = Logger.getLogger(className);

    /**
     * Serves as the DCSequence row key and as the text in that method's log messages. Changing it
     * would match no stored row, so the sequence would restart from 1.
     */
    static final String PM_TOOLS = "Preventive Maintenance Tools";

    /**
     * get the next value of the Preventive Maintenance Tools sequence.
     */
    public static long getNextSequenceValue() throws SyMException {
        // Returns the stored NEXT_VALUE and writes back that value plus one; for example, a stored
        // 5 returns 5 and leaves 6. With no row yet, it inserts one holding 2 and returns the
        // initial 1, so the first two calls return 1 and 2. Persistence errors become SyMException
        // 1001, and any other exception becomes 1002.
        long currentSeq = 1L;
        try {
            // DCSequence
            Criteria criteria = new Criteria(Column.getColumn("DCSequence", "SEQUENCE_NAME"), PM_TOOLS, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("DCSequence", criteria);
            if (!dataObject.isEmpty()) {
                Row dcSeqRow = dataObject.getFirstRow("DCSequence");
                currentSeq = (Long) dcSeqRow.get("NEXT_VALUE");
                dcSeqRow.set("NEXT_VALUE", new Long(currentSeq + 1));
                dataObject.updateRow(dcSeqRow);
                SyMUtil.getPersistence().update(dataObject);
            } else {
                Row dcSeqRow = new Row("DCSequence");
                dcSeqRow.set("SEQUENCE_NAME", PM_TOOLS);
                dcSeqRow.set("NEXT_VALUE", new Long(currentSeq + 1));
                dataObject.addRow(dcSeqRow);
                SyMUtil.getPersistence().add(dataObject);
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "DataAccessException while getting the sequence number for ..." + PM_TOOLS, ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getting the sequence number for ..." + PM_TOOLS, ex);
            throw new SyMException(1002, ex);
        }
        return currentSeq;
    }

    /**
     * Looks up APPLICATION_PATH for one SystemToolConfig row. Any exception is logged, and the
     * method returns the empty string it started with.
     */
    private static String getApplicationPath(int configID) {
        String application = "";
        try {
            Criteria criteria = new Criteria(Column.getColumn("SystemToolConfig", "CONFIG_ID"), new Integer(configID), QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("SystemToolConfig", criteria);
            application = (String) dataObject.getFirstValue("SystemToolConfig", "APPLICATION_PATH");
        } catch (Exception ex) {
            out.log(Level.WARNING, "Caught exception while getting application path for the configID." + configID, ex);
        }
        return application;
    }

    /**
     * The form is valid only when the first SCHEDULER form has a non-null TIME_PERIOD; USER_NAME
     * is read only for console output and does not affect the result. The method expects a
     * "MULTIPLE_CONFIG" DynaActionForm in the session holding at least one SCHEDULER entry, and if
     * either is absent the resulting exception propagates to the caller.
     */
    public static boolean validateSchedulerForm(HttpServletRequest request) throws Exception {
        boolean valid = false;
        String formName = "SCHEDULER";

        DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
        DynaActionForm[] singleConfigForm = (DynaActionForm[]) multipleConfigForm.get(formName);
        Integer timeperiod = (Integer) singleConfigForm[0].get("TIME_PERIOD");
        System.out.println("timeperiod of schedulerConfig :" + timeperiod);
        if (timeperiod == null) {
            out.log(Level.FINEST, "Scheduler Validation Failed ");
            valid = false;
        } else {
            valid = true;
        }
        String userName = (String) singleConfigForm[0].get("USER_NAME");

        System.out.println("user name of schedulerConfig :" + userName);
        return valid;
    }

    /**
     * Joins Collection through ToolsCollection and CfgDataToCollection to ConfigData and
     * ConfigurationParams, all as inner joins, so a collection lacking a row in any of them yields
     * "". Each LABEL is followed by ", ", so labels A and B give "A, B, " with a trailing
     * separator.
     */
    public static String getSelectedTools(Long collectionID) throws SyMException {
        // Collection --> CfgDataToCollection --> ConfigData --> ConfigurationParams
        // Join Table.
        String baseTableName = "Collection";
        Table baseTable = Table.getTable(baseTableName);
        SelectQuery query = new SelectQueryImpl(baseTable);
        query.addJoin(new Join("Collection", "ToolsCollection", new String[]{"COLLECTION_ID"},
                new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"},
                new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"},
                new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ConfigData", "ConfigurationParams", new String[]{"CONFIG_ID"},
                new String[]{"CONFIG_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        Criteria crit1 = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
        // Rows with CONFIG_ID 128 are left out of the label list.
        Criteria crit2 = new Criteria(Column.getColumn("ConfigurationParams", "CONFIG_ID"), Integer.valueOf(128), QueryConstants.NOT_EQUAL);
        Criteria criteria = crit1.and(crit2);

        query.setCriteria(criteria);
        String selectedTools = "";
        try {
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            Iterator rows = resultDO.getRows("ConfigurationParams");
            while(rows.hasNext()){
                Row configParamRow = (Row) rows.next();
                selectedTools += (String)configParamRow.get("LABEL") + ", ";
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "DataAccessException while getting the selected tools number for collection id : " + collectionID, ex);
            throw new SyMException(1001, ex);
        }
        return selectedTools;
    }

    /**
     * Returns each distinct DOMAIN_NETBIOS_NAME across collections whose IS_CONFIG_COLLECTION
     * equals the argument and whose COLLECTION_STATE is 0. Names are added in the order getRows
     * yields them, and the contains check skips repeats, so rows A, B, A give [A, B]. A null or
     * empty result gives an empty list.
     */
    public static ArrayList getAllDomainList(Boolean isConfigCollection) throws SyMException {
        out.log(Level.FINEST, "Inside getDomainList method.., isConfigCollection : " + isConfigCollection);
        ArrayList domainNameList = new ArrayList();
        try {
            // The Boolean argument selects the Boolean overload of getFilterCollectionRelDO; a
            // Long would select the collection id overload.
            DataObject resultDO = getFilterCollectionRelDO(isConfigCollection);
            out.log(Level.FINEST, "Inside getDomainList method.., resultDO : " + resultDO);
            if ((resultDO != null) && (!resultDO.isEmpty())) {
                Iterator rows = resultDO.getRows("Filter");
                while (rows.hasNext()) {
                    Row filterRow = (Row) rows.next();
                    String domainName = (String) filterRow.get("DOMAIN_NETBIOS_NAME");
                    if (!domainNameList.contains(domainName)) {
                        domainNameList.add(domainName);
                    }
                }
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "DataAccessException while getting the domain list ", ex);
            throw new SyMException(1001, ex);
        }
        return domainNameList;
    }

    /**
     * Uses the same first-occurrence deduplication as getAllDomainList but is scoped to one
     * collection id. It has no COLLECTION_STATE check, so that collection is included whatever its
     * state.
     */
    public static ArrayList getDomainList(Long collectionID) throws SyMException {
        out.log(Level.FINEST, "Inside getDomainList method.., collection id : " + collectionID);
        ArrayList domainNameList = new ArrayList();
        try {
            DataObject resultDO = getFilterCollectionRelDO(collectionID);
            out.log(Level.FINEST, "Inside getDomainList method.., resultDO : " + resultDO);
            if ((resultDO != null) && (!resultDO.isEmpty())) {
                Iterator rows = resultDO.getRows("Filter");
                while (rows.hasNext()) {
                    Row filterRow = (Row) rows.next();
                    String domainName = (String) filterRow.get("DOMAIN_NETBIOS_NAME");
                    if (!domainNameList.contains(domainName)) {
                        domainNameList.add(domainName);
                    }
                }
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "DataAccessException while getting the domain list for collection id : " + collectionID, ex);
            throw new SyMException(1001, ex);
        }
        return domainNameList;
    }

    /**
     * Joins Collection to Filter through FilterToCollection, sorted ascending on domain name. Only
     * collections with COLLECTION_STATE 0 and the given IS_CONFIG_COLLECTION value are kept.
     */
    private static DataObject getFilterCollectionRelDO(Boolean isConfigCollection) throws SyMException {
        DataObject resultDO = null;
        String baseTableName = "Collection";
        Table baseTable = Table.getTable(baseTableName);
        SelectQuery query = new SelectQueryImpl(baseTable);
        query.addJoin(new Join(baseTableName, "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FilterToCollection", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.addSortColumn(new SortColumn(Column.getColumn("Filter", "DOMAIN_NETBIOS_NAME"), true));
        Criteria criteria = new Criteria(Column.getColumn(baseTableName, "IS_CONFIG_COLLECTION"), isConfigCollection, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(0), QueryConstants.EQUAL));
        query.setCriteria(criteria);

        // group by
        java.util.List list = new ArrayList();
        // Grouping on the domain name is applied in the query, and the caller's contains check
        // still removes any repeated name among the rows that come back.
        Column groupByCol = Column.getColumn("Filter", "DOMAIN_NETBIOS_NAME");
        list.add(groupByCol);
        GroupByClause groupBy = new GroupByClause(list);
        query.setGroupByClause(groupBy);

        try {
            resultDO = SyMUtil.getPersistence().get(query);
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "DataAccessException while getting the domain list for isConfigCollection : " + isConfigCollection, ex);
            throw new SyMException(1001, ex);
        }
        return resultDO;
    }

    /**
     * Starts from FilterToCollection, so only the link and Filter tables are joined and no
     * Collection column is filtered. Rows are sorted by domain name but not grouped, which leaves
     * duplicates for the caller's contains check.
     */
    private static DataObject getFilterCollectionRelDO(Long collectionID) throws SyMException {
        DataObject resultDO = null;
        String baseTableName = "FilterToCollection";
        Table baseTable = Table.getTable(baseTableName);
        SelectQuery query = new SelectQueryImpl(baseTable);
        query.addJoin(new Join(baseTableName, "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.addSortColumn(new SortColumn(Column.getColumn("Filter", "DOMAIN_NETBIOS_NAME"), true));
        Criteria criteria = new Criteria(Column.getColumn(baseTableName, "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
        query.setCriteria(criteria);

        try {
            resultDO = SyMUtil.getPersistence().get(query);
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "DataAccessException while getting the domain list for collection id : " + collectionID, ex);
            throw new SyMException(1001, ex);
        }
        return resultDO;
    }

    /**
     * Builds a two-step breadcrumb, Tools followed by Remote Control, where each step is a
     * Properties with a localized "pathName" and a "pathURL". The Vector is stored in the session
     * as "navigationPath". Any exception, such as one from the I18N lookup, is logged, and the
     * attribute is then left unset.
     */
    public static void getNavigationForInvPage(HttpServletRequest request) {
        String sourceMethod = "RemoteDesktopAction::getUserID";
        try {
            Vector navigationPath = new Vector();
            Properties prop = new Properties();

            // Tools Page Navigation
            String url = "pmToolsTab.do?actionToCall=showToolsTab";
            prop.setProperty("pathName", I18N.getMsg("dc.common.TOOLS", new Object[0]));
            prop.setProperty("pathURL", url);
            navigationPath.add(prop);

            // Remote Control Navigation
            prop = new Properties();
            url = "remoteControl.do?actionToCall=showRemoteConnections";
            prop.setProperty("pathName", I18N.getMsg("dc.common.REMOTE_CONTROL", new Object[0]));
            prop.setProperty("pathURL", url);
            navigationPath.add(prop);

            out.log(Level.FINEST, sourceMethod + " -> navigationPath " + navigationPath.toString());
            request.getSession().setAttribute("navigationPath", navigationPath);

        } catch (Exception ex) {
            out.log(Level.WARNING, sourceMethod + " -> Exception while getting logon user id from request ..", ex);
        }
    }

}
