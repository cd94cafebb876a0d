package com.adventnet.sym.server.filter;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query helpers that resolve filter targets (domains, custom groups, remote offices, computers)
 * and validate them against the database.
 */
public class TargetGenerationUtil {
    private static Logger out = Logger.getLogger("ConfigLogger");

    /**
     * Domain names come back in the order the grouped query yields them. On SQL or
     * query-construction errors the list holds whatever was read before the failure.
     */
    public static List getDomainsMappedWithMultipleRO() {
        ArrayList domainList = new ArrayList();
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchToDomainRel"));
        query.addJoin(new Join("BranchToDomainRel", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
        query.addJoin(new Join("BranchToDomainRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 2));
        // Only branch offices with HAS_MASTERAGENT set are counted per domain.
        Criteria crit = new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), Boolean.valueOf(true), 0);
        Column dnNameColumn = new Column("Resource", "NAME");
        Column roCountColumn = new Column("BranchToDomainRel", "BRANCH_OFFICE_ID").count();
        query.addSelectColumn(dnNameColumn);
        query.addSelectColumn(roCountColumn);
        query.setCriteria(crit);
        List list = new ArrayList();
        list.add(dnNameColumn);
        GroupByClause groupBy = new GroupByClause(list);
        query.setGroupByClause(groupBy);
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;

        Integer roCount = Integer.valueOf(1);
        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);
            Object value = null;
            while (ds.next()) {
                value = ds.getValue(2);
                // The threshold is 1, so every grouped domain with a non-null count is returned.
                // Indexes 1 and 2 follow the select order: the domain name, then the branch-office
                // count.
                if ((value != null) && (Integer.parseInt(value.toString()) >= roCount.intValue())) {
                    domainList.add(ds.getValue(1));
                }
            }
        } catch (SQLException e) {
            out.log(Level.SEVERE, "getDomainsMappedWithMultipleRO : SQLException : ", e);
        } catch (QueryConstructionException e) {
            out.log(Level.SEVERE, "getDomainsMappedWithMultipleRO : QueryConstructionException : ", e);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception e) {
                out.log(Level.SEVERE, "getDomainsMappedWithMultipleRO : Exception when closing streams : ", e);
            }
        }
        return domainList;
    }

    /**
     * Only ids found in the chosen table are returned, so unknown ids are dropped silently. A
     * query error returns the ids read so far.
     */
    private static ArrayList getValidResourceIds(ArrayList resIdsForVal, int filterClassId) {
        ArrayList validResourceIds = new ArrayList();
        String baseTableName = "Resource";
        String critColumnName = "RESOURCE_ID";
        // The id set is checked against a table chosen by filter class. Classes not listed here
        // fall back to Resource.RESOURCE_ID.
        if (filterClassId == 52) {
            baseTableName = "BranchOfficeDetails";
            critColumnName = "BRANCH_OFFICE_ID";
        } else if ((filterClassId == 16) || (filterClassId == 25)) {
            baseTableName = "CustomGroup";
            critColumnName = "RESOURCE_ID";
        } else if (filterClassId == 9) {
            baseTableName = "ManagedComputer";
            critColumnName = "RESOURCE_ID";
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
        Criteria crit = new Criteria(Column.getColumn(baseTableName, critColumnName), resIdsForVal.toArray(), 8);
        Column resIdColumn = new Column(baseTableName, critColumnName);
        query.addSelectColumn(resIdColumn);
        query.setCriteria(crit);
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;

        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);

            while (ds.next()) {
                validResourceIds.add(ds.getValue(1));
            }
        } catch (SQLException e) {
            out.log(Level.SEVERE, "getValidResourceIds : SQLException : ", e);
        } catch (QueryConstructionException e) {
            out.log(Level.SEVERE, "getValidResourceIds : QueryConstructionException : ", e);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception e) {
                out.log(Level.SEVERE, "getValidResourceIds : Exception when closing streams : ", e);
            }
        }
        return validResourceIds;
    }

    private static ArrayList getValidResourceNames(ArrayList resNamesForVal, int filterClassId) {
        ArrayList validResourceIds = new ArrayList();
        String baseTableName = "Resource";
        SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
        query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
        Criteria crit = new Criteria(Column.getColumn("ManagedComputer", "FULL_NAME"), resNamesForVal.toArray(), 8, false);

        // Only computers whose MANAGED_STATUS equals 61 are returned.
        crit = crit.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), 0));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("Resource", "NAME"));
        query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
        query.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("ManagedComputer", "FULL_NAME"));
        query.setCriteria(crit);

        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);

            while (ds.next()) {
                // Keys are "FULL_NAME:DOMAIN_NETBIOS_NAME" in lower case, so callers must compare
                // lower-cased strings. A null domain becomes the text "null" through string
                // concatenation.
                String credentialName = ds.getValue("FULL_NAME") + ":" + ds.getValue("DOMAIN_NETBIOS_NAME");
                validResourceIds.add(credentialName.toLowerCase());
            }
        } catch (SQLException e) {
            out.log(Level.SEVERE, "getValidResourceNames : SQLException : ", e);
        } catch (QueryConstructionException e) {
            out.log(Level.SEVERE, "getValidResourceNames : QueryConstructionException : ", e);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception e) {
                out.log(Level.SEVERE, "getValidResourceNames : Exception when closing streams : ", e);
            }
        }
        return validResourceIds;
    }

    /**
     * True when the filter has at least one custom-group mapping. Any exception is printed and
     * reported as false, the same as "not mapped".
     */
    private static boolean isTechMappedWithCG(Long id, String baseTableName, String criteriaCol) {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTableName));
            Join Join1 = new Join(baseTableName, "FilterToCustomGroupMap", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 2);
            selectQuery.addJoin(Join1);

            Column taskColumns = Column.getColumn(baseTableName, "FILTER_ID");
            Column collColumns = Column.getColumn("FilterToCustomGroupMap", "GROUP_RESOURCE_ID");
            selectQuery.addSelectColumn(taskColumns);
            selectQuery.addSelectColumn(collColumns);

            Column criteriaColumn = Column.getColumn(baseTableName, criteriaCol);
            Criteria criteria = new Criteria(criteriaColumn, id, 0);
            selectQuery.setCriteria(criteria);

            DataObject filterToCGMapDO = SyMUtil.getPersistence().get(selectQuery);

            if ((filterToCGMapDO == null) || (filterToCGMapDO.isEmpty())) {
                return false;
            }

            return true;
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return false;
    }

    /**
     * True when the filter has at least one remote-office mapping. Errors are reported as false,
     * the same as "not mapped".
     */
    private static boolean isTechMappedWithRO(Long id, String baseTableName, String criteriaCol) {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTableName));
            Join Join1 = new Join(baseTableName, "FilterToRemoteOfficeMap", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 2);
            selectQuery.addJoin(Join1);

            Column taskColumns = Column.getColumn(baseTableName, "FILTER_ID");
            Column collColumns = Column.getColumn("FilterToRemoteOfficeMap", "BRANCH_OFFICE_ID");
            selectQuery.addSelectColumn(taskColumns);
            selectQuery.addSelectColumn(collColumns);

            Column criteriaColumn = Column.getColumn(baseTableName, criteriaCol);
            Criteria criteria = new Criteria(criteriaColumn, id, 0);
            selectQuery.setCriteria(criteria);

            DataObject filterToROMapDO = SyMUtil.getPersistence().get(selectQuery);

            if ((filterToROMapDO == null) || (filterToROMapDO.isEmpty())) {
                return false;
            }

            return true;
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return false;
    }

    /**
     * Every returned entry is marked valid. Display text and entered value are always the NetBIOS
     * name.
     */
    private static JSONArray getDomainsMappedWithCG(List cgIDList) throws DataAccessException, JSONException, SyMException {


        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        Criteria cgIDCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), cgIDList.toArray(), 8);
        selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "NAME"));
        selectQuery.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.setCriteria(cgIDCriteria);


        JSONArray rowValues = new JSONArray();
        DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        if (!dobj.isEmpty()) {
            Row row = null;
            int rowValueOrder = 0;
            Iterator iterator = dobj.getRows("Resource");
            while (iterator.hasNext()) {
                row = (Row) iterator.next();
                JSONObject rowValue = new JSONObject();
                String netbiosName = (String) row.get("DOMAIN_NETBIOS_NAME");
                // The NetBIOS name is the default id. It is replaced by AD_DOMAIN_NAME only when
                // the branch domain lookup finds a ManagedDomain row flagged as an AD domain.
                String idValue = netbiosName;
                // One extra lookup runs for every resource row.
                Criteria domainNameCrit = new Criteria(new Column("Resource", "NAME"), netbiosName, 0, false);
                DataObject domainDO = WANUtil.getInstance().getBranchDomainDO(domainNameCrit);
                if (!domainDO.isEmpty()) {
                    Row managedDomainRow = domainDO.getFirstRow("ManagedDomain");
                    if (((Boolean) managedDomainRow.get("IS_AD_DOMAIN")).booleanValue()) {
                        idValue = (String) managedDomainRow.get("AD_DOMAIN_NAME");
                    }

                }

                rowValue.put("targetDisplayText", netbiosName);
                rowValue.put("enteredValue", netbiosName);
                // The order value starts at 0 and rises by one per row in the sequence the
                // DataObject iterates.
                rowValue.put("order", rowValueOrder++);
                rowValue.put("isTargetValid", true);
                rowValue.put("idValue", idValue);
                rowValues.put(rowValue);
            }
        }
        return rowValues;
    }

    /**
     * Returns the GROUP_RESOURCE_ID values mapped to the filter. The list is empty when there are
     * none or when the lookup fails.
     */
    private static List getCGListFromFilterCGMap(Long filterID) {
        List cgList = new ArrayList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FilterToCustomGroupMap"));

            Column collColumns = Column.getColumn("FilterToCustomGroupMap", "*");
            selectQuery.addSelectColumn(collColumns);

            Column criteriaColumn = Column.getColumn("FilterToCustomGroupMap", "FILTER_ID");
            Criteria criteria = new Criteria(criteriaColumn, filterID, 0);
            selectQuery.setCriteria(criteria);

            DataObject filterToCGMapDO = SyMUtil.getPersistence().get(selectQuery);

            if ((filterToCGMapDO != null) && (!filterToCGMapDO.isEmpty())) {
                Row row = null;
                Iterator iterator = filterToCGMapDO.getRows("FilterToCustomGroupMap");
                while (iterator.hasNext()) {
                    row = (Row) iterator.next();
                    cgList.add(row.get("GROUP_RESOURCE_ID"));
                }

            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return cgList;
    }

    /**
     * An empty exclude list always passes. Each element must be an Integer or a ClassCastException
     * is thrown. The rejected pairs are: 5 with 5; 6 or 7 with 5 or 6; 3 with 3, 5, 6 or 7; 8 with
     * 3, 5, 6, 7 or 8; 9 with 3, 5, 6, 7 or 9. Any other main type always passes.
     */
    private static boolean isValidFilterConversion(int mainTargetType, List excludeTargetList) {
        int targetSize = excludeTargetList.size();

        for (int i = 0; i < targetSize; i++) {
            int excludeTargetType = ((Integer) excludeTargetList.get(i)).intValue();
            if ((mainTargetType == 6) && ((excludeTargetType == 6) || (excludeTargetType == 5))) {
                return false;
            }
            if ((mainTargetType == 5) && (excludeTargetType == 5)) {
                return false;
            }
            if ((mainTargetType == 7) && ((excludeTargetType == 6) || (excludeTargetType == 5))) {
                return false;
            }
            if ((mainTargetType == 3) && ((excludeTargetType == 5) || (excludeTargetType == 6) || (excludeTargetType == 7) || (excludeTargetType == 3))) {
                return false;
            }
            if ((mainTargetType == 8) && ((excludeTargetType == 5) || (excludeTargetType == 6) || (excludeTargetType == 7) || (excludeTargetType == 3) || (excludeTargetType == 8))) {
                return false;
            }
            if ((mainTargetType == 9) && ((excludeTargetType == 5) || (excludeTargetType == 6) || (excludeTargetType == 7) || (excludeTargetType == 3) || (excludeTargetType == 9))) {
                return false;
            }
        }

        return true;
    }

    private static DataObject getBranchDomainAndPolicyDO(Criteria criteria) throws SyMException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchToDomainRel"));
        query.addJoin(new Join("BranchToDomainRel", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
        query.addJoin(new Join("BranchToDomainRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 2));
        query.addJoin(new Join("BranchToDomainRel", "ManagedDomain", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
        query.addJoin(new Join("BranchOfficeDetails", "PolicyToBranchOfficeRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 1));
        query.addJoin(new Join("PolicyToBranchOfficeRel", "ReplicationPolicyDetails", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 1));
        query.setCriteria(criteria);
        // A null table with "*" selects the columns of every joined table, so the returned
        // DataObject carries rows for each of them.
        query.addSelectColumn(new Column(null, "*"));
        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Caught exception while retrieving getting branchtodomainrel DO..", ex);
            // Every persistence failure is rethrown as SyMException with code 1002, keeping the
            // original cause.
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }

    /**
     * Any failure is logged and treated as "window not reached", so callers cannot tell a bad
     * policy from a closed window.
     */
    private static Boolean isRepWindowReached(String daysOfWeek, String windowStartTime, String windowEndTime, Integer replicationInterval) throws SyMException {
        try {
            out.log(Level.INFO, "Deployment Policy: Days      : {0} ", daysOfWeek);
            out.log(Level.INFO, "Deployment Policy: Start Time: {0} ", windowStartTime);
            out.log(Level.INFO, "Deployment Policy: End Time  : {0} ", windowEndTime);

            // Both times must have at least "hours:minutes". A missing part throws inside the try
            // and the method returns false instead of failing.
            String[] startTimeSplit = windowStartTime.split(":");
            int startTimeHours = Integer.parseInt(startTimeSplit[0]);
            int startTimeMinutes = Integer.parseInt(startTimeSplit[1]);
            // Seconds are fixed because the strings carry only hours and minutes. The start is
            // taken at :00 and the end at :59, so "09:30" to "17:45" becomes 34200 to 63959
            // seconds after midnight.
            int startTimeSeconds = 0;
            long startTime = (startTimeHours * 3600) + (startTimeMinutes * 60) + startTimeSeconds;

            String[] endTimeSplit = windowEndTime.split(":");
            int endTimeHours = Integer.parseInt(endTimeSplit[0]);
            int endTimeMinutes = Integer.parseInt(endTimeSplit[1]);
            int endTimeSeconds = 59;
            long endTime = (endTimeHours * 3600) + (endTimeMinutes * 60) + endTimeSeconds;

            // Every week number from 1 to 5 is passed, so only the day list narrows the search.
            String templateWeeks = "1,2,3,4,5";
            String[] daysArray = daysOfWeek.split(",");


            int serverOffsetMin = Integer.parseInt(WakeOnLanDataUpdator.getServerOffsetTime());

            Calendar c1 = Calendar.getInstance();


            // Only the first entry of the comma-separated result is used, and it is parsed with
            // the pattern below, so the utility must return dates in that text form. A parse
            // failure or a non-numeric server offset ends in the catch and yields false.
            String dates = SYMClientUtil.identifyDeploymentDay(templateWeeks, daysOfWeek, startTimeHours, startTimeMinutes, startTimeSeconds,
                    endTimeHours, endTimeMinutes, endTimeSeconds, serverOffsetMin);

            String[] date_split = dates.split(",");

            SimpleDateFormat formatter = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
            Date d = formatter.parse(date_split[0]);

            out.log(Level.INFO, "identifing deployment day" + d);

            c1.setTime(d);
            Calendar current = Calendar.getInstance();
            // Date.compareTo returns exactly 1 only when the identified day is strictly later than
            // now, and both checks then return false whether or not the day of month (Calendar
            // field 5) matches. The method therefore answers true only when the first identified
            // day is not after the current time.
            if ((c1.getTime().compareTo(current.getTime()) == 1) && (c1.get(5) != current.get(5))) {
                return Boolean.valueOf(false);
            }

            if ((c1.getTime().compareTo(current.getTime()) == 1) && (c1.get(5) == current.get(5))) {
                return Boolean.valueOf(false);
            }
            return Boolean.valueOf(true);

        } catch (Exception ex) {
            // This logs to a class-named logger, not the shared "ConfigLogger" used elsewhere in
            // the class.
            Logger.getLogger(TargetGenerationUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return Boolean.valueOf(false);
    }
}
